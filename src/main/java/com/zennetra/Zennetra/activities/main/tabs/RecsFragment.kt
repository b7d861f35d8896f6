/*
 * Shows a two-column grid of recommended catalog items, paged through the activity's
 * zennetraService and delivered back as RecsEvent over the bus. fetchItems requests 100 items
 * starting at itemIndex, first resetting the list when forced or empty. onItemsLoaded appends each
 * page and moves itemIndex to the response's next index, and the adapter's load-more callback asks
 * for the following page. The bus is registered only between onResume and onPause, so only events
 * posted while resumed reach this fragment. On resume, a change in the saved address coordinates
 * or the selected stores triggers a full reload.
 */
package com.zennetra.Zennetra.activities.main.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ViewIds
import com.zennetra.Zennetra.activities.main.BrowseGridRecycler
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.adapters.BrowseGridAdapter
import com.zennetra.Zennetra.events.RecsEvent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.squareup.otto.Subscribe

class RecsFragment : BaseFragment() {
    companion object Factory {
        private val TAG = RecsFragment::class.java.name

        val ITEMS_ARG = "${TAG}.arg_rec_items"
        val INDEX_ARG = "${TAG}.arg_rec_index"
        val CATEGORY_ARG = "${TAG}.arg_category_id"

        /**
         * Argument keys carry the class name as prefix. Each new instance starts with an empty
         * item list and index 0, and a category is stored only when one is given.
         */
        fun newInstance(categoryId: Int? = null): RecsFragment = RecsFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ITEMS_ARG, ArrayList())
                putInt(INDEX_ARG, 0)
                categoryId?.run { putInt(CATEGORY_ARG, this) }
            }
        }
    }

    val title = "Recommended"
    private val contentType = UITools.Content.RECOMMENDED

    private var items: MutableList<CatalogItem>? = ArrayList()
    private var itemIndex = 0
    /**
     * -1 means no category and is also the default onCreate uses when the argument is absent.
     */
    private var categoryId = -1

    /**
     * Snapshots of the address coordinates, (0,0) when there is no address, and of the stores.
     * onResume compares them with current values to detect a change.
     */
    private var userCoords: LatLng? = App.get().getAddress()?.coords ?: LatLng(0.0, 0.0)
    private var stores = App.get().getStores()

    private lateinit var adapter: BrowseGridAdapter
    private lateinit var layoutManager: GridLayoutManager

    private fun setupRecycler() {
        // Two columns, with predictive item animations turned off for this manager.
        layoutManager = object : GridLayoutManager(activity, 2) {
            override fun supportsPredictiveItemAnimations() = false
        }

        // Items of view type 0 take one column, everything else spans the full row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == 0) {
                    1
                } else {
                    2
                }
            }
        }

        (requireView().findViewById<View>(ViewIds.recycler) as BrowseGridRecycler).apply {
            setFragment(this@RecsFragment)
            setEmptyView(requireView().findViewById<RelativeLayout>(ViewIds.empty_view))
        }

        // The adapter receives the items reference held at this moment. Later reassignments of the
        // items field do not change that argument, which is why clearItems and onItemsLoaded also
        // update the adapter directly.
        adapter = BrowseGridAdapter(mActivity!!, this, items, requireView().findViewById<RecyclerView>(ViewIds.recycler), contentType)
        adapter.setLoadMoreListener(object : BrowseGridAdapter.LoadMoreListener {
            override fun onLoadMore() {
                fetchItems(false)
            }
        })

        val itemRecycler = requireView().findViewById<BrowseGridRecycler>(ViewIds.recycler)
        itemRecycler.adapter = adapter
        itemRecycler.layoutManager = layoutManager

        //Show a header title
        App.get().getCurrentUser()?.let { user ->
            (requireView().findViewById<View>(ViewIds.appbar) as AppBarLayout).setExpanded(true)
            requireView().findViewById<LinearLayout>(ViewIds.appbar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.recs_title).text = getString(R.string.recs_title, user.firstName)
        } ?: run {
            (requireView().findViewById<View>(ViewIds.appbar) as AppBarLayout).setExpanded(false)
            requireView().findViewById<LinearLayout>(ViewIds.appbar).visibility = View.GONE
        }
    }

    private fun setLoadingState(isLoading: Boolean) {
        adapter.setLoading(isLoading)
    }

    override fun refresh() {
        clearItems()
        fetchItems(true)
    }

    override fun isAdapterEmpty(): Boolean {
        return adapter.countCatalogItems() == 0
    }

    override fun isScrolledToTop(): Boolean {
        // canScrollVertically(-1) is false once the list cannot move further up. With no view the
        // result is null, so this returns false.
        return view?.findViewById<BrowseGridRecycler>(ViewIds.recycler)?.canScrollVertically(-1) == false
    }

    override fun scrollToTop(animate: Boolean) {
        if (view?.findViewById<View>(ViewIds.recycler) != null) {
            if (animate) {
                val layoutManager = requireView().findViewById<RecyclerView>(ViewIds.recycler).layoutManager as GridLayoutManager
                // Smooth-scrolls only when the last visible position is below 50. Otherwise it jumps to the top and
                // expands the app bar without animation.
                if (layoutManager.findLastVisibleItemPosition() < 50) {
                    requireView().findViewById<RecyclerView>(ViewIds.recycler).smoothScrollToPosition(0)
                    (requireView().findViewById<View>(ViewIds.appbar) as AppBarLayout).setExpanded(true, true)
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.recycler).scrollToPosition(0)
                    (requireView().findViewById<View>(ViewIds.appbar) as AppBarLayout).setExpanded(true, false)
                }
            } else {
                requireView().findViewById<RecyclerView>(ViewIds.recycler).scrollToPosition(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Process arguments
        arguments?.run {
            // items becomes null if the argument is missing. fetchItems(true) in onViewCreated
            // then assigns a fresh list.
            items = getParcelableArrayList(ITEMS_ARG)
            itemIndex = getInt(INDEX_ARG)
            categoryId = getInt(CATEGORY_ARG, -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_recs, container, false)
    }

    override fun onPause() {
        super.onPause()
        unregisterBus()
    }

    @Subscribe
    fun onRecsEvent(event: RecsEvent) {
        onItemsLoaded(event.getResponse().catalogItems, event.getResponse().nextIndex)
    }

    override fun onResume() {
        super.onResume()
        registerBus()

        // if the item list is empty and nothing is loading, update the empty view
        if (!isLoading && items?.size == 0) {
            val emptyView: BrowseGridRecycler = requireView().findViewById(ViewIds.recycler)
            emptyView.updateEmptyViewVisibility()
        }

        // reset the bottom item state
        adapter.setLoading(false)

        // if the user changed their address or selected stores, reload
        val coords = App.get().getAddress()?.coords ?: LatLng(0.0, 0.0)
        val currentStores = App.get().getStores()
        // Coordinates are compared exactly, so a move from (0,0) to (52.1,4.3) counts as changed.
        val coordsChanged = userCoords?.run { coords.latitude != latitude || coords.longitude != longitude } ?: false
        // When Tools.notEmpty gives the same answer for both collections, they differ only if
        // either lacks an element of the other, so order is ignored. For example, [1,2] vs [2,1]
        // is unchanged but [1,2] vs [1] is changed. When exactly one is reported empty, they count
        // as changed.
        val storesChanged =  if (Tools.notEmpty(currentStores) == Tools.notEmpty(this.stores)) !currentStores.containsAll(this.stores) || !this.stores.containsAll(currentStores) else true
        // A reload happens only inside MainActivity with no load running. Snapshots are updated
        // only here, so a skipped reload is detected again on a later resume.
        if (context is MainActivity && !isLoading && (coordsChanged || storesChanged)) {
            if (coordsChanged) {
                userCoords = coords
            }

            if (storesChanged) {
                this.stores = currentStores
            }

            fetchItems(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        fetchItems(true)
    }

    fun fetchItems(forceRefresh: Boolean) {
        // A forced refresh, or a list Tools.notEmpty reports empty, restarts paging from index 0
        // and clears the adapter. Otherwise the request continues from itemIndex.
        if (forceRefresh || !Tools.notEmpty(items)) {
            showLoading(true)

            items = ArrayList()
            adapter.clearItems()
            itemIndex = 0
        }

        setLoadingState(true)

        // The request returns nothing here; results arrive through onRecsEvent. When mActivity or
        // its service is null, no request is sent and the adapter stays in its loading state.
        mActivity?.zennetraService?.loadItems("", 100, itemIndex, categoryId)
    }

    fun clearItems() {
        itemIndex = 0
        items = ArrayList()
        adapter.clearItems()
    }

    fun onItemsLoaded(newItems: MutableList<CatalogItem>?, nextIndex: Int) {
        // A page is taken as the end of data when it is null or empty, or when its next index does
        // not move past itemIndex. For example, itemIndex 100 with nextIndex 100 stops paging.
        if (nextIndex <= itemIndex || newItems == null || newItems.isEmpty()) {
            // Remove the loading view if necessary; loading stays set, so no further page is asked for
            val removed = adapter.removeLoadingProgress()
            if (removed > 0) {
                // After the removal, itemCount is where the removed rows began, so the notified
                // range starts there.
                adapter.notifyItemRangeRemoved(adapter.itemCount, removed)
            }
        } else {
            if (nextIndex == 0) {
                items = newItems
                scrollToTop(false)

                adapter.clearItems()
            } else {
                // A later page is appended to the local list and to the adapter, and itemIndex
                // then advances, for example from 0 to 100 after a first page of 100.
                items!!.addAll(newItems)
            }

            itemIndex = nextIndex
            adapter.addCatalogItems(newItems)

            // Make sure that the empty view updates its state
            view?.findViewById<BrowseGridRecycler>(ViewIds.recycler)?.updateEmptyViewVisibility()
        }

        // Runs on both paths, so the loading indicator ends whether or not items arrived.
        showLoading(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
