/*
 * Gives each size a width divisor: THUMB 3, CARD 2, HEADER and FULL 1.
 */
package com.zennetra.Zennetra.util

enum class Size(val widthDivisor: Int) {
  THUMB(3),
  CARD(2),
  HEADER(1),
  FULL(1)
}
