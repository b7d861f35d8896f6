/*
 * Shows the stores that offer one catalog item for a single delivery type, in a list backed by
 * StoreRowAdapter, with an empty-state label and a "show more" button. The item id and delivery
 * type come from the arguments set in newInstance and are read in onCreate, before the adapter is
 * built. AvailabilityFilterEvent messages on the Otto bus supply the unfiltered availabilities,
 * and refresh sorts them against the sticky store facet through CatalogTools. The fragment and its
 * adapter are registered on the bus in onResume and unregistered in onPause, so events only arrive
 * while the fragment is resumed.
 */
package com.zennetra.Zennetra.activities.product

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.StoreSummary
import com.zennetra.Zennetra.events.AvailabilityFilterEvent
import com.zennetra.Zennetra.events.DeliveryOption2
import com.zennetra.Zennetra.events.DeliveryTypeWrapper
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Deal
import com.zennetra.Zennetra.model.DeliveryType
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import javax.inject.Inject

class AvailableStoresFragment : HiltBaseFragment() {
    private var rootView: View? = null
    private var storeList: RecyclerView? = null
    private var noStoresLabel: TextView? = null
    private var showMoreButton: TextView? = null

    private var adapter: StoreRowAdapter? = null

    @Inject
    lateinit var bus: Bus
    /**
     * Last count received in an AvailabilityFilterEvent; -1 until the first one arrives. A new
     * count sets resortNeeded again, and the value is passed to the adapter and to analytics.
     */
    private var storeIndex = -1

    private var catalogItemId = "-1"
    private var deliveryType = DeliveryType.NOW

    /**
     * While true, sorting against sticky stores is applied and the show-more button can appear. A
     * show-more click clears it, and an event with a different count sets it again.
     */
    private var resortNeeded = true
    private var availabilities: List<Availability> = ArrayList()

    /**
     * Returns a sorted copy of the stored availabilities, using every default argument of
     * sortAvailabilities.
     */
    fun getAvailabilities(): List<Availability> {
        return sortAvailabilities()
    }

    private fun updateEmptyMessage(deliverType: DeliveryType) {
        val resId = when (deliverType) {
            DeliveryType.NOW -> R.string.no_now_option_sticky_label
            DeliveryType.LATER -> R.string.no_later_option_sticky_label
            DeliveryType.SHIP -> R.string.no_shipping_option_sticky_label
        }
        noStoresLabel?.text = getString(resId)
    }

    /**
     * The label text is set again for the current delivery type on each call; the list and the
     * label are always shown in opposite states.
     */
    fun updateEmptyState(showMessage: Boolean) {
        updateEmptyMessage(deliveryType)
        noStoresLabel?.visibility = if (showMessage) View.VISIBLE else View.GONE
        storeList?.visibility = if (showMessage) View.GONE else View.VISIBLE
    }

    /**
     * The button's own visibility is updated whether or not the fragment is visible.
     */
    fun updateShowMore(show: Boolean) {
        // Only report the change while this store list is visible
        if (isVisible) {
            StoreToggle.ops.onShowMoreVisibilityChanged(show)
        }
        showMoreButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setupViews() {
        storeList?.adapter = adapter
        storeList?.itemAnimator = null
        // A click records the selected store ids, clears resortNeeded and refreshes, which hides
        // the button and calls the sort with a false flag, then tells bus listeners that more
        // options were requested.
        showMoreButton?.setOnClickListener {
            context?.let {
                val storeIds = ArrayList<String>()
                for (store in App.getInstance().selectedStores) {
                    storeIds.add(store.storeId.toString())
                }
                AnalyticsTracker.trackStoreView(
                    it,
                    "CatalogItem:$catalogItemId",
                    storeIds,
                    catalogItemId,
                    "$storeIndex",
                    deliveryType
                )
            }
            resortNeeded = false
            refresh(deliveryType)
            bus.post(DeliveryOption2(deliveryType, true))
        }
        // On the first build no event has arrived yet, so this usually shows the empty-state
        // message for the delivery type.
        refresh(deliveryType)
    }

    /**
     * Calls for another delivery type are ignored, and a null list keeps the availabilities
     * already stored. The show-more button appears only when sorting returned fewer stores than
     * were stored: with 10 stored and 4 returned while resortNeeded is true, it is shown.
     */
    fun refresh(deliveryOption: DeliveryType, availabilities: List<Availability>? = null) {
        if (deliveryType != deliveryOption) {
            return
        }
        if (availabilities != null) {
            this.availabilities = availabilities
        }

        val availableStores = ArrayList(getAvailabilities())

        adapter?.strikeThrough = false
        updateEmptyState(availableStores.isEmpty())

        updateShowMore(resortNeeded && this.availabilities.size > availableStores.size)
        adapter?.updateAvailableStores(availableStores, catalogItemId, storeIndex)
        UITools.runLayoutAnimation(storeList)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Announces this fragment's delivery type on the bus once it is attached.
        bus.post(DeliveryTypeWrapper(deliveryType))
    }

    @Subscribe
    fun onAvailableStoreChangeEvent(event: AvailabilityFilterEvent) {
        // Only events for this fragment's delivery type and catalog item are handled; the event
        // list replaces the stored one in refresh.
        if (event.deliveryType == deliveryType && event.catalogItemId == this.catalogItemId) {
            if (storeIndex != event.count) {
                resortNeeded = true
            }
            storeIndex = event.count
            refresh(deliveryType, event.unfilteredAvailabilities)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.available_stores_list, container, false)
        storeList = rootView?.findViewById(R.id.available_store_list)
        noStoresLabel = rootView?.findViewById(R.id.no_stores_label)
        showMoreButton = rootView?.findViewById(R.id.show_more_stores)
        setupViews()
        return rootView
    }

    /**
     * Hiding clears the strike-through flag; showing again rebuilds the list, because events are
     * only received while resumed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            adapter?.strikeThrough = false
        } else {
            refresh(deliveryType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        catalogItemId = arguments?.getString(NavTools.EXTRA_CATALOG_ITEM) ?: "-1"
        // A missing or null delivery type argument falls back to NOW, as the field default does.
        deliveryType = arguments?.getSerializable(NavTools.EXTRA_DELIVERY_TYPE) as DeliveryType? ?: DeliveryType.NOW
        requireActivity().let {
            adapter = StoreRowAdapter(it, this, catalogItemId, ArrayList(), deliveryType, bus)
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterAll()
    }

    override fun onResume() {
        super.onResume()
        registerAll()
    }

    /**
     * A null object is skipped, and the IllegalArgumentException that Otto raises for an object
     * that is not registered is swallowed.
     */
    fun unregister(o: Any?) {
        try {
            if (o != null) {
                bus.unregister(o)
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    fun unregisterAll() {
        unregister(this)
        unregister(adapter)
    }

    /**
     * Also swallows the IllegalArgumentException the bus may raise, so a second registration does
     * not crash.
     */
    fun register(o: Any?) {
        try {
            if (o != null) {
                bus.register(o)
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    fun registerAll() {
        register(this)
        register(adapter)
    }

    fun setDeals(deals: List<Deal>) {
        adapter?.deals = deals
    }

    fun setHasSpecialBadge(value: Boolean) {
        adapter?.strikeThrough = value
    }

    fun setLoading(value: Boolean) {
        adapter?.setLoading(value)
    }

    /**
     * Sticky sorting is requested only when sticky is true and either a resort is pending or
     * isShipping is true. For example, after a show-more click resortNeeded is false, so the flag
     * is false unless isShipping is passed as true.
     */
    fun sortAvailabilities(
            availableStores: List<Availability> = availabilities,
            stickyStores: List<Facet.Option> = App.getInstance().getFacetOptionsFiltered("sid", true),
            isShipping: Boolean = false,
            sticky: Boolean = true
    ): List<Availability> {
        return CatalogTools.sortAvailsByStickiedStores(
            availableStores,
            stickyStores,
            sticky && (resortNeeded || isShipping)
        )
    }

    /**
     * Same as the default form with sticky fixed to true, for callers that pass the first three
     * arguments.
     */
    fun sortAvailabilities(
            availableStores: List<Availability>,
            stickyStores: List<Facet.Option>,
            isShipping: Boolean
    ): List<Availability> {
        return sortAvailabilities(availableStores, stickyStores, isShipping, true)
    }

    fun buildStoreRows(): List<StoreSummary> {
        // One summary per sorted store that has a non-zero score
        val stores = ArrayList<StoreSummary>()

        // The destructuring takes the second component as the store id and the fifth as the item
        // price.
        getAvailabilities().forEach { (_, storeId, _, _, itemPrice) ->
            val store = App.getInstance().findStoreById(storeId)
            if (store != null) {
                if (store.totalScore != 0.0) {
                    // The score is scaled and truncated: 0.873 becomes "87".
                    val scoreText = "${(store.totalScore * 100).toInt()}"
                    // Keeps digits only, so "$12.99" becomes "1299"; a null price gives an empty
                    // string.
                    val priceText = itemPrice?.replace(Regex("[^0-9]"), "") ?: ""
                    // The minimum and the fee are also reduced to their digits after formatting.
                    val minimumText = OrderTools.formatDoubleToPrice(store.storeMinimum).replace(Regex("[^0-9]"), "")
                    val feeText = OrderTools.formatDoubleToPrice(store.deliveryFee).replace(Regex("[^0-9]"), "")
                    val eta = App.getInstance().getEtaModel("${store.storeId}")
                    val summary = StoreSummary("$storeId", scoreText, priceText, minimumText, feeText, eta)
                    stores.add(summary)
                }
            }
        }
        return stores
    }

    companion object {
        @JvmStatic
        fun newInstance(catalogItemId: String, deliveryType: DeliveryType): AvailableStoresFragment {
            // The extras written here are read back in onCreate.
            return AvailableStoresFragment().apply {
                arguments = Bundle().apply {
                    putString(NavTools.EXTRA_CATALOG_ITEM, catalogItemId)
                    putSerializable(NavTools.EXTRA_DELIVERY_TYPE, deliveryType)
                }
            }
        }
    }
}
