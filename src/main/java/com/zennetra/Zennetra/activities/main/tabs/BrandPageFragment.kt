/*
 * Shows a brand's content page inside the main activity. onCreate reads the brand id from the
 * arguments, builds a BrandContentAdapter and requests the page, passing three callbacks:
 * brandCallback fills the adapter's components, itemCallback updates the featured product and logs
 * its availability, and catalogCallback appends catalog items. Each callback switches to the UI
 * thread through mActivity. The adapter's load-more listener pages through a brand-filtered
 * faceted catalog. On resume the page reloads only if the active address or the store selection
 * differs from the remembered values; otherwise the adapter is rebound and the saved scroll
 * position restored.
 */
package com.zennetra.Zennetra.activities.main.tabs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.adapters.BrandContentAdapter
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import databinding.FragmentBrandPageBinding

/**
 * Fragment that shows the content page of a brand, its catalog items and a favorite toggle.
 */
class BrandPageFragment : BaseFragment(), StoreToggle.ToggleListener {

    /**
     * Backing field for binding. It is set in onCreateView and nulled in onDestroyView.
     */
    private var _binding: FragmentBrandPageBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private var emptyView: CardView? = null
    private var recyclerView: RecyclerView? = null

    lateinit var userRepository: UserRepository
    private val zennetraApi = ZennetraAPI()

    /**
     * Stays null until onCreate reads the arguments. While it is null, adapter setup, page loading
     * and paging are all skipped.
     */
    var brandId: Int? = null
        private set
    /**
     * Last brand response, null before the first reply or after an error. While it is null,
     * onResume skips its reload check.
     */
    private var brandContent: BrandContent? = null
    /**
     * Last catalog page requested. loadBrandPage resets it to 1 and loadMoreListener increments
     * it.
     */
    private var page: Int = 1
    private var adapter: BrandContentAdapter? = null
    /**
     * First visible item saved in onPause. onResume restores it when nothing changed, then resets
     * it to 0.
     */
    private var scrollPosition: Int = 0

    /**
     * Coordinates of the address the current content was loaded for, compared in onResume.
     */
    private var coords: LatLng? = null

    // Store the last used store filter selections so we can detect a filter change on resume.
    private var selectedStores: List<Facet.Option>? = null

    /**
     * Both outcomes go through handleBrandContent. An error passes null, so the toast shows and
     * loading still stops.
     */
    private val brandCallback = ZennetraAPI.RequestCallback(object : ZennetraAPI.RequestCallback.SuccessListener<BrandContent> {
        override fun onSuccess(content: BrandContent?) {
            mActivity?.runOnUiThread { handleBrandContent(content) }
        }
    }, object : ZennetraAPI.RequestCallback.ErrorListener {
        override fun onError(e: ZennetraAPI.ZennetraError?) {
            mActivity?.runOnUiThread { handleBrandContent(null) }
        }
    })

    private val itemCallback = ZennetraAPI.RequestCallback(object : ZennetraAPI.RequestCallback.SuccessListener<CatalogItem> {
        override fun onSuccess(catalogItem: CatalogItem?) {
            if (catalogItem != null) {
                mActivity?.runOnUiThread {

                    mActivity?.let {
                        // Only the three available statuses are logged as available; any other
                        // status is logged as unavailable. A missing brandId is reported as -1.
                        when (catalogItem.displayStatus) {
                            CatalogItem.DisplayStatus.SHIPPING_AVAILABLE,
                            CatalogItem.DisplayStatus.ON_DEMAND_AVAILABLE,
                            CatalogItem.DisplayStatus.SCHEDULED_AVAILABLE -> Analytics.trackItemAvailability(trackingId, brandId ?: -1, catalogItem.catalogItemId, true)
                            else ->Analytics.trackItemAvailability(trackingId, brandId ?: -1, catalogItem.catalogItemId, false)
                        }

                    }

                    adapter?.updateFeaturedProduct(catalogItem)
                }
            }
        }
    }, object : ZennetraAPI.RequestCallback.ErrorListener {
        // On error the adapter gets a null product plus the error message.
        override fun onError(e: ZennetraAPI.ZennetraError?) {
            mActivity?.runOnUiThread { adapter?.updateFeaturedProduct(null, e?.message) }
        }
    })

    /**
     * A null response or an error appends an empty list, so the adapter hears back for every page
     * request.
     */
    private val catalogCallback = ZennetraAPI.RequestCallback(object : ZennetraAPI.RequestCallback.SuccessListener<CatalogResponse> {
        override fun onSuccess(catalogResponse: CatalogResponse?) {
            mActivity?.runOnUiThread {
                adapter?.let {
                    it.addCatalogItems(catalogResponse?.catalogItems ?: emptyList())
                }
            }
        }
    }, object : ZennetraAPI.RequestCallback.ErrorListener {
        override fun onError(e: ZennetraAPI.ZennetraError?) {
            mActivity?.runOnUiThread { adapter?.addCatalogItems(emptyList()) }
        }
    })

    /**
     * Snapshot taken at construction so that the first onResume has values to compare against.
     */
    init {
        coords = App.get().activeAddress?.coords
        selectedStores = App.get().getSelectedFacetOptions("sid", true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // On first attach brandId is still null, so setup happens in onCreate. This branch covers
        // an instance whose brandId was already read.
        if (adapter == null && brandId != null) {
            setupAdapter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImpressionTracker.clearImpressions()

        // Without arguments brandId stays null and nothing loads.
        arguments?.let {
            brandId = it.getInt(NavTools.EXTRA_BRAND_ID)
        }

        if (adapter == null && brandId != null) {
            setupAdapter()
        }

        loadBrandPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentBrandPageBinding.inflate(inflater, container, false)
        val root: View = binding.root

        (requireActivity() as MainActivity).setToolbarMode(mToolbarMode)
        emptyView = binding.brandSlidingPanel
        binding.favoriteLayout.visibility = View.VISIBLE
        recyclerView = binding.recyclerView
        bindListeners()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * With no GridLayoutManager the saved position falls back to 0.
     */
    override fun onPause() {
        // record the scroll position
        scrollPosition = (recyclerView?.layoutManager as GridLayoutManager?)?.findFirstVisibleItemPosition() ?: 0
        super.onPause()
    }

    override fun onResume() {
		// The whole reload check is skipped while navigatedAway is set.
		if (!navigatedAway) {
			ImpressionTracker.clearImpressions()

			// do not resume if brandContent isn't set
			if (brandContent == null) {
				super.onResume()
				return
			}

			// Reload the page only if the address or the store selection has changed.
			val address = App.get().activeAddress
			// A missing active address counts as (0,0). For example, content loaded at (40.1,
			// -74.0) with the address later cleared compares unequal, so the page reloads.
			val newCoords = address?.coords ?: LatLng(0.0, 0.0)
			// If coords is null, coords?.latitude is null, which never equals a Double, so the
			// page reloads.
			val coordsChanged = coords?.latitude != newCoords.latitude || coords?.longitude != newCoords.longitude
			// The remembered selection is passed in, or an empty list if none was stored.
			val storeSelectionChanged = CatalogTools.haveSelectedStoresChanged(selectedStores.orEmpty())

			if (coordsChanged || storeSelectionChanged) {
				// Make a note of the current address so we can see if it was changed.
				coords = LatLng(newCoords.latitude, newCoords.longitude)
				selectedStores = App.get().getSelectedFacetOptions("sid", true)

				// Featured products are cleared before reloading so that items fetched for the old
				// address or stores are not kept.
				adapter?.clearFeaturedProducts()
				loadBrandPage()

				val mainActivity = this.mActivity
				if (mainActivity != null) {
					StoreToggle.bindStoreToggle(mainActivity, trackingId, this, emptyView)
				}
			} else {
				// Rebind the current components and restore the scroll position.
                adapter?.setup(recyclerView, brandContent?.title, listener = loadMoreListener)
                (recyclerView?.layoutManager as GridLayoutManager?)?.scrollToPosition(scrollPosition)
				scrollPosition = 0
			}

		}
        super.onResume()
    }

	/**
	 * For example, brandId 42 gives "Brand:42".
	 */
	private val trackingId: String
		get() = "Brand:$brandId"

	override fun getScreenName(): String = trackingId

	private fun bindListeners() {
		// isPressed is true only for a user tap, so checked-state changes made in code do not save
		// a selection or reload.
		binding.favoriteBar.favoriteToggle.setOnCheckedChangeListener { compoundButton, checked ->
            if(compoundButton.isPressed) {
                onToggled(checked)
            }
        }
	}

    /**
     * Saves the new store selection, then reloads the whole page from page 1.
     */
    override fun onToggled(checked: Boolean) {
        StoreToggle.saveStoreSelection(checked)
        loadBrandPage()
    }

    /**
     * Resets paging and starts one API call that feeds all three callbacks. showLoading(false)
     * follows in handleBrandContent.
     */
    private fun loadBrandPage() {
        if(brandId != null) {
            showLoading(true)
            page = 1
            zennetraApi.brandPage(brandId ?: 0, brandCallback, itemCallback, catalogCallback)
        }
    }

    private fun setupAdapter() {
        // brandId is non-null here because both callers check it. Product cards save favorites
        // through App (UITools.bindProductCard).
        adapter = BrandContentAdapter(mActivity, this, brandId!!, true)
    }

    /**
     * The result is stored even when it is null. A null component list becomes an empty list.
     */
    private fun handleBrandContent(brandContent: BrandContent?) {
        this.brandContent = brandContent
        if (brandContent != null) {
            showComponents(brandContent.components ?: ArrayList())
            val mainActivity = this.mActivity
            if (mainActivity != null) {
                StoreToggle.bindStoreToggle(mainActivity, trackingId, this, emptyView)
            }
        } else {
            UITools.shortToast("No brand content for $brandId")
        }
        showLoading(false)
    }

    /**
     * Hands the adapter the title, the components and the paging listener, then animates the list
     * layout.
     */
    private fun showComponents(components: ArrayList<BrandContent.Component>) {

        adapter?.setup(recyclerView, brandContent?.title, components, loadMoreListener)
        UITools.runLayoutAnimation(recyclerView)
    }

    /**
     * The request combines App's sticky facets with a "bid" facet for this brand, e.g. brandId 42
     * adds Facet("bid", "42"). Nothing is sent without an activity or a brand.
     */
    fun loadCatalogPage(page: Int) {
        if (mActivity != null && brandId != null) {

            val request = CatalogResponse()

            val restrictionsFacets: List<Facet> = App.get().stickyFacets
            request.importFacets(restrictionsFacets, true)

            val brandIdFacet = listOf(Facet("bid", brandId.toString()))
            request.importFacets(brandIdFacet)

            zennetraApi.facetedCatalog(request, page, callback = catalogCallback)
        }
    }

    private val loadMoreListener = object : BrandContentAdapter.OnLoadMoreListener {
        override fun onLoadMore() {
            // After loadBrandPage sets page to 1, the first load-more requests page 2, the next
            // page 3.
            if (brandId != null && page > 0) {
                page += 1
                loadCatalogPage(page)
            }
        }
    }

    companion object {

        private var TAG: String = BrandPageFragment::class.java.name

        /**
         * The id goes into the arguments, where onCreate reads it back under the same key.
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
