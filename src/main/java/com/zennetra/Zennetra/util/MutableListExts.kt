/*
 * Toggles membership: adds an absent item, otherwise removes its first occurrence.
 */
package com.zennetra.Zennetra.util

fun <T> MutableList<T>.addOrRemove(item: T) {
  if (!contains(item)) {
    add(item)
  } else {
    remove(item)
  }
}
