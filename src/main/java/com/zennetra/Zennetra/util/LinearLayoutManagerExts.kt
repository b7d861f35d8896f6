/*
 * Finds an item of type O at the first visible row, or failing that the closest one above it, by
 * indexing the adapter's backing list.
 */
package com.zennetra.Zennetra.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

inline fun <L, reified O : Any> LinearLayoutManager.findVisibleObjectOrNull(
  adapterList: List<L>,
  reverseLookupLimit: Int = 3
): O? {
  val position = findFirstVisibleItemPosition()
  // NO_POSITION, which is -1, gives null. A visible item that is already an O is returned without
  // scanning.
  return if (position > RecyclerView.NO_POSITION) adapterList[position] as? O ?: run {
    // Walk backwards from the visible position, looking at no more than reverseLookupLimit items
    val iter = adapterList.listIterator(position)
    var counter = 0
    var prev: L? = null
    // The iterator starts at position, so previous() first yields position - 1. With position 5
    // and the default limit of 3, items 4, 3 and 2 are checked, stopping at the first O. If none
    // is an O, the result is null.
    while (prev !is O && iter.hasPrevious() && counter < reverseLookupLimit) {
      prev = iter.previous()
      counter++
    }
    prev as? O
  } else null
}
