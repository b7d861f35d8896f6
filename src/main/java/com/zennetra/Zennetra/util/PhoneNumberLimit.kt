/*
 * Holds the MIN and MAX phone-number limits, 10 and 11.
 */
package com.zennetra.Zennetra.util

enum class PhoneNumberLimit(val value: Int) {
  MIN(10),
  MAX(11)
}
