/*
 * Renders the cart screen from the app-wide cart returned by App.get(): a list of deliveries, a
 * list of server messages, a multi-store warning and a horizontal add-on carousel. onCreateView
 * binds the views and builds the adapters; updateCart then records analytics for each delivery,
 * hands the cart to the deliveries adapter, filters and shows messages, refreshes the warning and,
 * unless told to skip, starts the add-on lookup. That lookup is a two-step asynchronous chain:
 * category ids from the cart items go to addOnCollectionsForCategories, its id list feeds
 * catalogAddOns, and catalogCallback trims the response and fills the carousel. The views stay
 * null until onCreateView runs, so every view access is null-safe.
 */
package com.zennetra.Zennetra.activities.cart

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.addonitems.AddOnItemsAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.api.ZennetraAPI.ZennetraError
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback
import com.zennetra.Zennetra.api.ZennetraAPI.RequestCallback.ErrorListener
import com.zennetra.Zennetra.model.AddOnsListModel
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Error
import com.zennetra.Zennetra.ui.StandardDivider
import com.zennetra.Zennetra.util.AlertTools
import com.zennetra.Zennetra.util.GravitySnapHelper
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import javax.inject.Inject
import kotlin.math.roundToLong
import com.squareup.otto.Bus

class CartFragment : BaseCartFragment() {

    /**
     * Set in onAttach and passed to both adapters; analytics calls below use it with a non-null
     * assertion.
     */
    private var cartActivity: CartActivity? = null
    private var messagesRecycler: RecyclerView? = null
    private var cartRecycler: RecyclerView? = null
    private var cartAdapter: CartDeliveriesAdapter? = null
    private var messageAdapter: CartMessagesAdapter? = null
    private var alertView: View? = null
    private var multiStoreWarning: TextView? = null
    private var addOnsCard: CardView? = null
    private var addOnsHeader: TextView? = null
    private var addOnsRecycler: RecyclerView? = null
    private var addOnsAdapter: AddOnItemsAdapter? = null

    @Inject
    lateinit var zennetraAPI: ZennetraAPI

    // EventBus
    @Inject lateinit var bus: Bus

    /**
     * Kept as one instance for the fragment's life so that a recreated view attaches the same
     * helper to its new add-on recycler.
     */
    private val snapHelper = GravitySnapHelper(GravityCompat.START, false)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // CartActivity.
        cartActivity = context as CartActivity
    }

    /**
     * Inflates the cart layout and binds its views.
     *
     * @param inflater Layout inflater.
     * @param container View container.
     * @param savedInstanceState Saved instance.
     * @return The inflated view.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        // Tags the root view with the class name, the same value used as the log tag.
        view.tag = TAG
        messagesRecycler = view.findViewById(R.id.messagesRecycler)
        cartRecycler = view.findViewById(R.id.cartRecycler)
        multiStoreWarning = view.findViewById(R.id.multiStoreWarning)
        addOnsCard = view.findViewById(R.id.addOnsCard)
        addOnsHeader = view.findViewById(R.id.addOnsHeader)
        addOnsRecycler = view.findViewById(R.id.addOnsRecycler)
        alertView = view.findViewById(R.id.appAlertLayout)
        // Must run after every findViewById above, since it wires adapters into the recyclers just
        // looked up.
        setUpRecyclers()
        return view
    }

    private fun setUpRecyclers() {
        // Passes true for the app alert view as soon as the views are created, before any cart
        // data is shown.
        AlertTools.hideOrShowAppAlert(alertView, true)
        // The message adapter starts empty; updateCart later replaces its contents with
        // setMessages.
        messageAdapter = CartMessagesAdapter(cartActivity, null, ArrayList())
        messagesRecycler?.adapter = messageAdapter
        messagesRecycler?.addItemDecoration(StandardDivider(context))
        cartAdapter = CartDeliveriesAdapter(context, cartActivity, bus)
        cartRecycler?.adapter = cartAdapter
        (cartRecycler?.itemAnimator as SimpleItemAnimator?)?.setSupportsChangeAnimations(false)
        // SnapHelper.attachToRecyclerView throws IllegalStateException if the recycler already has
        // a fling listener, so it is cleared first.
        addOnsRecycler?.onFlingListener = null
        snapHelper.attachToRecyclerView(addOnsRecycler)
    }

    /**
     * This is caller that uses the current cart model singleton, existing messages, etc to do UI magic.
     *
     * @param skipAddOnFetch Whether or not we skip a potential request for add-on items
     */
    fun updateCart(skipAddOnFetch: Boolean) {
        // Returns without touching the UI when there is no cart yet; the other methods read
        // App.get().cart with no such check.
        val cart = App.get().cart ?: return
        val deliveries = cart.deliveries
        val eligibleStores = ArrayList<String>()
        var gotShipping = false
        // ETA impressions are gathered only when the app reports ETAs; otherwise the list stays
        // empty and nothing is tracked.
        if (App.get().hasEtas()) {
            for (delivery in deliveries) {
                // A delivery counts as eligible when it needs no scheduling and its delivery type
                // includes on-demand; its store id is stored as a string.
                if (!delivery.mustSchedule && OrderTools.containsOnDemand(delivery.deliveryType)) {
                    eligibleStores.add("" + delivery.store?.storeId)
                }
                if (!OrderTools.containsShipping(delivery.deliveryType)) {
                    gotShipping = true
                }
            }
        }
        // context is null once the fragment is detached, so the impression is sent only while
        // attached and only if at least one store qualified.
        if (context != null && gotShipping && Tools.notEmpty(eligibleStores)) {
            AnalyticsTracker.trackEtaImpressions(
                    requireContext(), "Cart", eligibleStores
            )
        }
        for (delivery in deliveries) {
            var gotMinError = false
            val displayErrors = delivery.errors
            val messages = delivery.messages
            if (displayErrors != null) {
                // Scans every error entry's value; a single STORE_MINIMUM_ERROR is enough to
                // report the blockage for this delivery.
                for ((_, data) in displayErrors) {
                    if (data == Error.STORE_MINIMUM_ERROR) {
                        gotMinError = true
                    }
                }
            }
            // All analytics in this block need the activity, so without it nothing for this
            // delivery is tracked.
            if (cartActivity != null) {
                if (messages != null) {
                    for (message in messages) {
                        AnalyticsTracker.trackCartServiceAlert(cartActivity!!, message)
                    }
                }
                if (gotMinError) {
                    // A missing store falls back to -1; the blockage event is sent only if App can
                    // find a store for that id.
                    val storeId = delivery.store?.storeId ?: -1
                    val store = App.get().findStoreById(storeId)
                    if (store != null) {
                        AnalyticsTracker.trackStoreMinimumBlockage(
                                cartActivity!!, storeId, store.storeMinimum, "${delivery.rawSubtotal}"
                        )
                    }
                }
            }

            // Preparing for variant upsell analytics
            var variantUpsellLevel = -1
            var variantUpsellSmallCart: Boolean
            var variantUpsellLargeCart: Boolean
            // Level 0 means several deliveries; level 1 means a single delivery with more than two
            // items; a single delivery with zero to two items keeps level -1 and is the only case
            // marked as a small cart.
            if (deliveries.size > 1) {
                variantUpsellLevel = 0
                variantUpsellSmallCart = false
            } else {
                // Elvis binds tighter than the comparison, so a null item list counts as 0 items
                // and is treated as small.
                if (delivery.cartItems?.size ?: 0 > 2) {
                    variantUpsellLevel = 1
                    variantUpsellSmallCart = false
                } else {
                    variantUpsellSmallCart = true
                }
            }

            // Track variant upsell for cart items recorded in the analytics session
            val deliveryCartItems = delivery.cartItems
            if (deliveryCartItems != null) {
                for (cartItem in deliveryCartItems) {
                    // Only items recorded as upsell pairs in the analytics session are reported;
                    // the pair's second value is the item it was swapped from.
                    if (App.get().analyticsSession.getUpsellPairs().containsKey(cartItem.itemId)) {
                        val previousCartItem: CartItem? = App.get().analyticsSession
                            .getUpsellPairs()[cartItem.itemId]?.second
                        if (previousCartItem != null) {
                            // Large cart is true only at level 1, so a single delivery with three
                            // items gives small=false, large=true.
                            if (variantUpsellLevel == 0) {
                                variantUpsellLargeCart = false
                            } else if (variantUpsellLevel == 1) {
                                variantUpsellLargeCart = true
                            } else {
                                variantUpsellLargeCart = false
                            }
                            // Positive when the earlier item cost more; e.g. 5.49 before and 3.99
                            // now gives 1.50, sent as 150 after multiplying by 100 and rounding.
                            val priceDelta =
                                previousCartItem.unitPriceRaw - cartItem.unitPriceRaw
                            AnalyticsTracker.trackVariantUpsellShown(
                                cartActivity!!,
                                cartItem.storeId,
                                cartItem.itemId,
                                previousCartItem.itemId,
                                (priceDelta * 100).roundToLong(),
                                variantUpsellSmallCart,
                                variantUpsellLargeCart
                            )
                        }
                    }
                }
            }
        }
        // The deliveries list is refreshed before messages so it reflects the cart even when there
        // are no messages to show.
        cartAdapter?.setCart(cart)
        cartRecycler?.visibility = View.VISIBLE
        val displayMessages = ArrayList<CartMessage>()
        val currentResponse = cart.cart_response
        if (currentResponse != null) {
            // Null error or message lists from the response are treated as empty.
            val errors = currentResponse.errors ?: ArrayList()
            val infoMessages = currentResponse.messages ?: ArrayList()

            // Messages mentioning promo codes are not shown.

            val activeMessages = ArrayList<CartMessage>()
            for (error in errors) {
                // Errors are listed ahead of informational messages, and both are flagged true
                // here.
                activeMessages.add(CartMessage(true, error.error))
            }
            for (message in infoMessages) {
                // Only the exact substrings "Promo" and "promo" are filtered, so other casings
                // such as "PROMO" still appear.
                if (!message.contains("Promo")) {
                    if (!message.contains("promo")) {
                        activeMessages.add(CartMessage(true, message))
                    }
                }
            }
            for (cartMessage in activeMessages) {
                // Null or empty texts are dropped; elvis binds before the comparison, so null
                // counts as length 0.
                if (cartMessage.text?.length ?: 0 > 0) {
                    displayMessages.add(cartMessage)
                }
            }
        }
        if (Tools.notEmpty(displayMessages)) {
            messagesRecycler?.visibility = View.VISIBLE
            messageAdapter?.setMessages(displayMessages)
        } else {
            messagesRecycler?.visibility = View.GONE
            // Clearing the adapter as well as hiding the list keeps old messages from reappearing
            // when the list is shown again.
            messageAdapter?.setMessages(ArrayList())
        }
        // Runs on every cart refresh, so gifting is switched off again each time the cart spans
        // more than one store.
        updateMultiStoreWarning()
        if (!skipAddOnFetch) {
            fetchAddOnCollections(cart.cart_items)
        }
    }

    /**
     * Always false; nothing in this fragment sets it.
     */
    val hasPendingUpdates: Boolean
        get() = false

    /**
     * The lambda reads catalogCallback only when the response arrives, after construction, so the
     * later declaration order of catalogCallback is not a problem; a null or empty id list ends
     * the chain and leaves the carousel as it was.
     */
    private val addOnIdsCallback = RequestCallback<List<Int>>(RequestCallback.SuccessListener { response ->
        if (response != null && response.isNotEmpty()) {
            zennetraAPI.catalogAddOns(response, App.get().cart.uniqueStores, 20, catalogCallback)
        }
    }, NoOpErrorListener())

    /**
     * Sends each category id only once, in first-seen order, e.g. items with paths [1, 4] and [1,
     * 7] give ["1", "4", "7"].
     */
    private fun fetchAddOnCollections(cartItems: List<CartItem>) {
        val catIds = ArrayList<String>()
        for (item in cartItems) {
            // Items with no category path add nothing; an empty cart still sends an empty id list.
            val path = item.categoryPath ?: continue
            for (category in path) {
                val id = category.id.toString()
                if (!catIds.contains(id)) {
                    catIds.add(id)
                }
            }
        }
        zennetraAPI.addOnCollectionsForCategories(catIds, addOnIdsCallback)
    }

    /**
     * Returns at most 5 catalog items that are not already in the cart, keeping response order;
     * e.g. 8 results with 2 already in the cart yield the first 5 of the remaining 6.
     */
    private fun filterOutCartItems(catalogItems: List<CatalogItem>?): List<CatalogItem> {
        val cart = App.get().cart
        val newList = ArrayList<CatalogItem>()
        if (catalogItems != null) {
            for (catalogItem in catalogItems) {
                // Linear search of the cart for each candidate, matching on catalogItemId.
                val filter = cart.cartItems.firstOrNull { cartItem -> cartItem.catalogItemId == catalogItem.catalogItemId }
                if (filter == null) {
                    if (newList.size < 5) {
                        newList.add(catalogItem)
                    }
                }
            }
        }
        return newList
    }

    /**
     * Chooses among three cases on the filtered list: none hides the carousel, one still hides it,
     * two to five show it.
     */
    private val catalogCallback: RequestCallback<CatalogResponse> = RequestCallback<CatalogResponse>(
            RequestCallback.SuccessListener
            {
                // A null response is treated as an empty list, which leads to the first case
                // below.
                val catalogItems = filterOutCartItems(it?.catalogItems)
                Log.d(TAG, "Success: $catalogItems")
                val addOns: MutableList<AddOnsListModel> = ArrayList()
                for (item in catalogItems) {
                    // Only the first corrected variant and its first availability are used;
                    // missing values fall back to an empty store name and -1 ids.
                    val variant = item.getCorrectedVariants().getOrNull(0)
                    val availabilities = variant?.availabilities
                    val availability = if (variant != null && availabilities != null) {
                        availabilities.getOrNull(0)
                    } else {
                        null
                    }
                    val storeName = availability?.storeName ?: ""
                    val storeId = availability?.storeId ?: -1
                    val variantId = variant?.variantId ?: -1
                    val category = item.getTopCategory()
                    val catalogItem = AddOnsListModel(variantId, item, category, storeName, storeId)
                    addOns.add(catalogItem)
                }

                when {
                    catalogItems.isEmpty() -> {
                        // The response can arrive after the fragment is detached; then no
                        // tracking, adapter or visibility change happens.
                        if (context != null) {

                            // If fragment is not attached to activity then add on items should not track anything
                            AnalyticsTracker.trackAddonsCarousel(
                                    context!!,
                                    "Cart",
                                    false,
                                    ArrayList()
                            )

                            // An empty adapter replaces any earlier one so stale add-ons cannot be
                            // scrolled even though the card is hidden.
                            addOnsAdapter = AddOnItemsAdapter(
                                context!!,
                                ArrayList(),
                                false,
                                bus
                            )
                            addOnsRecycler?.adapter = addOnsAdapter

                            addOnsCard?.visibility = View.GONE
                            addOnsHeader?.visibility = View.GONE
                            addOnsRecycler?.visibility = View.GONE
                        }
                    }

                    // Add On items should be visible on UI only when it has on more then one item available
                    catalogItems.size < 2 -> {
                        if (context != null) {

                            // If fragment is not attached to activity then add on items should not track anything
                            AnalyticsTracker.trackAddonsCarousel(
                                context!!,
                                "Cart",
                                false,
                                catalogItems
                            )

                            // As in the empty case, the single item is tracked as not shown and an
                            // empty adapter replaces the old one.
                            addOnsAdapter = AddOnItemsAdapter(
                                context!!,
                                ArrayList(),
                                false,
                                bus
                            )
                            addOnsRecycler?.adapter = addOnsAdapter

                            addOnsCard?.visibility = View.GONE
                            addOnsHeader?.visibility = View.GONE
                            addOnsRecycler?.visibility = View.GONE
                        }
                    }

                    else -> {
                        if (context != null) {

                            // If fragment is not attached to activity then add on items should not track anything
                            AnalyticsTracker.trackAddonsCarousel(
                                context!!,
                                "Cart",
                                true,
                                catalogItems
                            )

                            AnalyticsTracker.trackCatalogProducts(
                                context!!,
                                catalogItems,
                                "CartAddons",
                                "Cart",
                                true
                            )

                            // Only this branch uses the built add-on models; the list holds
                            // between 2 and 5 entries because of filterOutCartItems.
                            addOnsAdapter = AddOnItemsAdapter(
                                context!!,
                                addOns,
                                false,
                                bus
                            )
                            addOnsRecycler?.adapter = addOnsAdapter
                            UITools.runLayoutAnimation(addOnsRecycler)

                            addOnsCard?.visibility = View.VISIBLE
                            addOnsHeader?.visibility = View.VISIBLE
                            addOnsRecycler?.visibility = View.VISIBLE
                        }
                    }
                }
            },
            RequestCallback.ErrorListener
            {
                // A failed catalog request hides the carousel views but keeps whatever adapter was
                // last set.
                addOnsCard?.visibility = View.GONE
                addOnsHeader?.visibility = View.GONE
                addOnsRecycler?.visibility = View.GONE
            }
    )

    /**
     * Error listener that ignores errors.
     */
    class NoOpErrorListener : ErrorListener {
        override fun onError(error: ZennetraError?) {}
    }

    /**
     * Shows a warning if more than 1 store is in cart, and turns off gifting in that case
     */
    fun updateMultiStoreWarning() {
        val cart = App.get().cart
        // Warning visibility follows the number of distinct stores each time this runs; gifting is
        // turned off only when more than one store appears, never back on.
        if (cart.uniqueStoresAsPairList.size > 1) {
            multiStoreWarning?.visibility = View.VISIBLE
            cart.setIsGift(false)
        } else {
            multiStoreWarning?.visibility = View.GONE
        }
    }

    /**
     * Factory for new instances of CartFragment.
     */
    companion object {
        private val TAG = CartFragment::class.java.name
        fun newInstance(): CartFragment {
            val fragment = CartFragment()
            // Arguments are an empty Bundle; the fragment reads no arguments of its own.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
