/*
 * Scroll listener for the home list that logs impressions for visible rows, with banner events for
 * Banner rows. It asks RootHomeFragment for more shelves once the scroll position passes the load
 * threshold while no request is pending.
 */
package com.zennetra.Zennetra.activities.main.browse

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.model.Banner

class ScrollListener(private val fragment: RootHomeFragment) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (!recyclerView.canScrollVertically(1)) {
            recyclerView.x1()
        }

        recyclerView.layoutManager?.run {
            // Impressions are tracked only while the list is shown.
            if (recyclerView.isShown) {
                ImpressionTracker.trackVisibleImpressions(
                    "Home",
                    this,
                    fragment.items
                ) { _, item ->
                    (item as? Banner)?.let { banner ->
                        AnalyticsTracker.instance.trackBannerImpression(
                            fragment.screenName(), banner.getPlacement("Home"), banner)
                    }
                }
            }
        }

        val llm = recyclerView.layoutManager as LinearLayoutManager?
        val visibleItemCount = llm?.Y() ?: 0
        val firstVisibleItem = llm?.e2() ?: 0
        // Pages only when no request is pending, hasMoreShelves is false and firstVisibleItem is
        // not -1. Example: visibleItemCount 6, firstVisibleItem 3 and loadThreshold 4 give 6 <= 7,
        // so it loads. With lastShelfId -1, that load is a full refresh.
        if (!fragment.shelvesLoading && !fragment.hasMoreShelves && firstVisibleItem != -1) {
            if (visibleItemCount <= firstVisibleItem + fragment.loadThreshold) {
                fragment.loadHomeData(fragment.lastShelfId == -1)
            }
        }
    }
}
