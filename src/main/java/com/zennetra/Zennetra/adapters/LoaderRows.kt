@file:JvmName("LoaderRows")
package com.zennetra.Zennetra.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the adapter that the [removed] loader rows that stood at [start] gave way to [added] new
 * rows there: the rows the loaders held are rebound as changed, and the rest are inserted or removed.
 */
fun RecyclerView.Adapter<*>.notifyLoaderRowsReplaced(start: Int, removed: Int, added: Int) {
    val changed = minOf(removed, added)
    notifyItemRangeChanged(start, changed)
    if (added > removed) notifyItemRangeInserted(start + removed, added - removed)
    else notifyItemRangeRemoved(start + changed, removed - changed)
}
