/*
 * Declares two plain enum constants with no attached values.
 */
package com.zennetra.Zennetra.util

enum class Source {
  PRODUCT,
  SCRIVITO
}
