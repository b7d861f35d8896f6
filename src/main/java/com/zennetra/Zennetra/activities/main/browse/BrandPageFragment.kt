/*
 * Shows one brand's page. onCreate reads a brand id from the fragment arguments and sends one
 * brand-page request, whose three callbacks receive the brand content, a featured product and
 * catalog pages. Each callback switches to the UI thread and feeds the shared BrandContentAdapter,
 * which asks for further catalog pages through the load-more listener. Flipping the store toggle
 * reloads the whole page. On resume, a changed delivery address or store selection also reloads
 * it; otherwise the existing list and its saved scroll value are put back.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.adapters.BrandContentAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout

class BrandPageFragment : HiltCatalogFragment(), StoreToggle.ToggleListener {

    private var brandContent: BrandContent? = null
    /**
     * The last catalog page requested. loadBrandPage resets it to 1, and each load-more call
     * increments it before requesting, so the first extra request asks for page 2.
     */
    private var pageIndex: Int = 1
    private var adapter: BrandContentAdapter? = null
    /**
     * Captured in onPause and reapplied in onResume only when the page is not reloaded, then reset
     * to 0.
     */
    private var savedScrollPosition: Int = 0

    private var cardView: CardView? = null
    private var recyclerView: RecyclerView? = null

    var brandId: Int? = null
    /**
     * Delivery coordinates as of the last load; onResume compares them with the current address to
     * decide whether to reload.
     */
    private var lastCoords: LatLng? = App.get().deliveryAddress?.coords
    /**
     * The selected "sid" facet options as of the last load, replaced whenever onResume reloads.
     */
    private var selectedStores: List<Facet.Option> = App.get().getFacetOptionsFiltered("sid", true)

    // lambdas to transform data to UI updates
    private val brandCallback = ZennetraAPI.RequestCallback({ brandContent: BrandContent? ->
        mainActivity?.runOnUiThread { onBrandLoaded(brandContent) }
    }, { brandContent: ZennetraAPI.ZennetraError? ->
        mainActivity?.runOnUiThread { onBrandLoaded(null) }
    })

    /**
     * Reports to analytics whether the featured product counts as available (on-demand, scheduled
     * or shipping) and hands it to the adapter. A null product is ignored, and an error passes its
     * message to the adapter instead.
     */
    private val itemCallback = ZennetraAPI.RequestCallback({ catalogItem: CatalogItem? ->
        if (catalogItem != null) {
            mainActivity?.runOnUiThread {
                if (mainActivity != null) {
                    val isAvailable = when (catalogItem.displayStatus) {
                        CatalogItem.DisplayStatus.ON_DEMAND_AVAILABLE,
                        CatalogItem.DisplayStatus.SCHEDULED_AVAILABLE,
                        CatalogItem.DisplayStatus.SHIPPING_AVAILABLE -> true
                        else -> false
                    }
                    // The analytics event gets -1 when brandId is unset.
                    AnalyticsTracker.trackFeaturedProductDisplayed(mainActivity!!, screenName(), brandId ?: -1, catalogItem.catalogItemId, isAvailable)
                }
                adapter?.updateFeaturedProduct(catalogItem)
            }
        }
    }, { e: ZennetraAPI.ZennetraError? ->
        mainActivity?.runOnUiThread { adapter?.updateFeaturedProduct(errorMessage = e?.message) }
    })

    /**
     * Appends catalog results to the adapter. Both a null response and an error append an empty
     * list, so the adapter gets a call for every request.
     */
    private val catalogCallback = ZennetraAPI.RequestCallback({ catalogResponse: CatalogResponse? ->
        mainActivity?.runOnUiThread { adapter?.addCatalogItems(catalogResponse?.catalogItems ?: listOf()) }
    }) {
        mainActivity?.runOnUiThread { adapter?.addCatalogItems(listOf()) }
    }

    private val adapterListener: BrandContentAdapter.OnLoadMoreListener = object : BrandContentAdapter.OnLoadMoreListener {
        override fun onLoadMore() {
            if (brandId != null && pageIndex > 0) {
                // The counter is incremented before the request, so after a failed page this
                // listener's next call asks for the following page, not the failed one.
                pageIndex++
                loadCatalogPage(pageIndex)
            }
        }
    }

    private fun showComponents(components: ArrayList<BrandContent.Component?>?) {
        adapter?.run {
            setup(recyclerView, brandContent?.title, components, adapterListener)
        }
        UITools.runLayoutAnimation(recyclerView)
    }

    private fun bindStoreSwitch() {
        cardView?.findViewById<SwitchCompat>(R.id.brand_store_toggle)?.setOnCheckedChangeListener { compoundButton, b ->
            // only call this when it's from user interaction
            if (compoundButton.isPressed) {
                onToggled(b)
            }
        }
    }

    /**
     * Starts a full reload: shows loading, resets paging to page 1 and sends one brand-page
     * request wired to all three callbacks. Does nothing without a brandId.
     */
    private fun loadBrandPage() {
        if (brandId != null) {
            setLoading(true)
            pageIndex = 1
            zennetraApi.brandPage(brandId ?: 0, brandCallback, itemCallback, catalogCallback)
        }
    }

    /**
     * Runs on the UI thread through brandCallback. An error arrives here as null and shows a toast
     * instead of components, and loading is cleared in both cases.
     */
    private fun onBrandLoaded(brandContent: BrandContent?) {
        this.brandContent = brandContent
        if (brandContent != null) {
            this.showComponents(brandContent.components ?: ArrayList())
            this.mainActivity?.let {
                StoreToggle.bindStoreToggle(it, screenName(), this, cardView)
            }
        } else {
            UITools.shortToast("No brand content for " + brandId)
        }

        this.setLoading(false)
    }

    /**
     * Builds catalog parameters from the app's sticky facets plus a "bid" facet for this brand.
     * Skipped when there is no activity or no brand id.
     */
    fun loadCatalogPage(index: Int) {
        if (mainActivity != null && brandId != null) {
            val catalogParams = CatalogResponse()
            catalogParams.importFacets(App.get().stickyFacets, true)
            catalogParams.importFacets(listOf(Facet("bid", brandId.toString())))

            zennetraApi.facetedCatalog(catalogParams, index, callback = catalogCallback)
        }
    }

    /**
     * Saves the toggle state, then reloads the whole page, which also resets paging to page 1.
     */
    override fun onToggled(isChecked: Boolean) {
        StoreToggle.saveStoreSelection(isChecked)
        loadBrandPage()
    }

    override fun screenName(): String {
        return "Brand:${brandId}"
    }

    /**
     * The adapter is created once, in onAttach or in onCreate, whichever first has a brandId. It
     * is built with mainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (adapter == null && brandId != null) {
            adapter = BrandContentAdapter(mainActivity, this, brandId!!, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImpressionTracker.clearImpressions()
        val args: Bundle? = arguments
        args?.let {
            brandId = it.getInt(NavTools.EXTRA_BRAND_ID)
        }
        if(adapter==null && brandId != null) {
            adapter = BrandContentAdapter(mainActivity, this, brandId!!, true)
        }
        // Loading starts here, before onCreateView has created the list.
        this.loadBrandPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.fragment_brand_page, container, false)
        cardView = view.findViewById(R.id.brand_sliding_panel)
        view.findViewById<AppBarLayout>(R.id.brand_toolbar)?.visibility = View.VISIBLE
        recyclerView = view.findViewById(R.id.top_brands_recycler)
        bindStoreSwitch()

        return view
    }

    override fun onPause() {
        // Stores the value from the grid layout manager's X1 call, or 0 when there is no list or
        // manager.
        savedScrollPosition = (recyclerView?.getLayoutManager() as GridLayoutManager?)?.X1() ?: 0
        super.onPause()
    }

    override fun onResume() {
        if (!this.navigatedAway) {
            ImpressionTracker.clearImpressions()
            if (this.brandContent != null) {
                val currentAddress: Address? = App.get().deliveryAddress
                // With no address, the coordinates count as (0.0, 0.0). For example, if there was
                // no address at construction, lastCoords is null, so null == 0.0 is false and the
                // first resume with content reloads. lastCoords then becomes (0.0, 0.0), and later
                // resumes with no address no longer reload.
                val currentCoords: LatLng = currentAddress?.coords ?: LatLng(0.0, 0.0)
                val isSameAddress = lastCoords?.latitude == currentCoords.latitude && lastCoords?.longitude == currentCoords.longitude
                val shouldReloadPage: Boolean = CatalogTools.haveSelectedStoresChanged(selectedStores) || !isSameAddress
                if (shouldReloadPage) {
                    // The snapshots are refreshed before reloading, so the next resume compares
                    // against this load.
                    lastCoords = LatLng(currentCoords.latitude, currentCoords.longitude)
                    selectedStores = App.get().getFacetOptionsFiltered("sid", true)
                    adapter?.clearFeaturedProducts()
                    this.loadBrandPage()
                    this.mainActivity?.let {
                        StoreToggle.bindStoreToggle(it, screenName(), this, cardView)
                    }
                } else {
                    // Nothing changed: the adapter is set up again with its existing content and
                    // listener, and the saved scroll value is restored.
                    adapter?.setup(recyclerView, brandContent?.title, listener = adapterListener)
                    (recyclerView?.getLayoutManager() as GridLayoutManager?)?.x1(savedScrollPosition)
                    savedScrollPosition = 0
                }
            }
        }
        super.onResume()
    }

    override fun isAtTop(): Boolean {
        // Reports being at the top when the list can't scroll up, and also when there is no list
        // yet.
        return !(recyclerView?.canScrollVertically(-1) ?: false)
    }

    override fun scrollToTop(animate: Boolean) {
        adapter?.scrollToTop(animate)
    }

    companion object {
        private val TAG = BrandPageFragment::class.java.name

        /**
         * Stores the brand id in the arguments, so onCreate reads it back, including when the
         * fragment is recreated.
         */
        fun newInstance(brandId: Int): BrandPageFragment {
            val instance = BrandPageFragment()
            val args = Bundle()
            args.putInt(NavTools.EXTRA_BRAND_ID, brandId)
            instance.arguments = args
            return instance
        }
    }
}
