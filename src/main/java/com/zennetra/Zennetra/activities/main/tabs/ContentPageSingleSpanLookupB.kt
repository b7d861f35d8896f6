/*
 * Span lookup that gives every grid position a single column.
 */
package com.zennetra.Zennetra.activities.main.tabs

import androidx.recyclerview.widget.GridLayoutManager

internal class ContentPageSingleSpanLookupB : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = 1
}
