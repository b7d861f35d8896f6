package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.FeatureFlags
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.DeliveryType
import com.zennetra.Zennetra.model.EventStreamAdvertising
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEcommerceRollUp
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.EventStreamProduct
import com.zennetra.Zennetra.model.EventStreamProductAction
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.newrelic.agent.android.instrumentation.Instrumented
import u0.a.b.s0.e
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Wraps the GA [Tracker] and the event stream.
 */
@Instrumented
object AnalyticsTracker {

    enum class DialogAction {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }

    private var sharedTracker: Tracker? = null

    private val TAG: String = AnalyticsTracker::class.java.name
    private val recentSearchDelimiter = "|"
    private val dashSeparator = "-|-"

    @JvmStatic
    fun trackChangePassword(context: Context) {
        // The screen name is set before sendHit because sendHit reads it back for the stream
        // event.
        getTracker(context)!!.run {
            screenName = "Account Details"
            sendHit(this, "Navigation", "Account Details", "Change Password")
        }
    }

    /**
     * This is true whenever an override address is set, and it adds dimension 13 "Delivery" to
     * every hit.
     */
    private val hasStore: Boolean
        get() = App.getInstance().overrideAddress != null

    /**
     * Adds the common custom dimensions to the event hit and sends it
     */
    private fun applyEventDimensions(tracker: Tracker, builder: HitBuilders.EventBuilder) {
        // The dimension slots here (11 toggle group, 9 session, 10 timestamp, 13 delivery) must
        // stay identical to applyScreenDimensions so event and screen hits can be joined.
        builder.setCustomDimension(11, toggleGroup)
        builder.setCustomDimension(9, formatSessionId())
        builder.setCustomDimension(10, formatTimestamp())
        if (hasStore) {
            builder.setCustomDimension(13, "Delivery")
        }
        sendGaEvent(tracker, builder.build())
    }

    /**
     * Adds the common custom dimensions to the screen view hit and sends it
     */
    private fun applyScreenDimensions(tracker: Tracker, builder: HitBuilders.ScreenViewBuilder) {
        builder.setCustomDimension(11, toggleGroup)
        builder.setCustomDimension(9, formatSessionId())
        builder.setCustomDimension(10, formatTimestamp())
        if (hasStore) {
            builder.setCustomDimension(13, "Delivery")
        }
        sendGaEvent(tracker, builder.build())
    }



    /*************************************************************
     **************** Track Helper Functions *********************
     *************************************************************/

    /**
     * Sends the hit to the event stream and to GA.
     *
     * @param tracker the GA tracker
     * *
     * @param eventCategory the 'category' field
     * *
     * @param eventAction the 'action' field
     * *
     * @param eventLabel the 'label' field
     * *
     * @param eventValue the 'value' field
     * *
     * @param products set of products for this hit
     * *
     * @param productAction describes the intent/add/etc...
     * *
     * @param cartItems set of event stream products for this hit
     */
    private fun sendHit(
            tracker: Tracker,
            eventCategory: String?,
            eventAction: String?,
            eventLabel: String? = null,
            eventValue: Long? = null,
            products: ArrayList<Product?>? = null,
            productAction: ProductAction? = null,
            ecoPundit: EventStreamProductAction? = null,
            cartItems: ArrayList<EventStreamProduct?>? = null,
            adv: EventStreamAdvertising? = null,
            fence: Boolean = false
    ) {
        // The sticky store ids are reported only while the cart still matches the store selection.
        // Otherwise the rollup gets null ids, so a stale selection is never attached to an
        // ecommerce event.
        val ops = StoreToggle

        val stickySelectedX = ops.cartMatchesSelection()
        val stickyToggledStoreIds = when (stickySelectedX) {
            true -> ops.stickyStoreIds()
            else -> null
        }

        val store = buildYourStore()

        var screenName: String? = ""
        // "&cd" is the GA screen-name field, so this picks up whatever the caller set on the
        // tracker just before. If the read throws, the event goes out with an empty screen name
        // instead of being dropped.
        try { screenName = tracker.get("&cd") } catch (ignore: Exception) {}

        val eventModel = EventStreamEvent(
                null,
                formatTimestamp(),
                eventCategory,
                eventAction,
                null,
                eventLabel,
                eventValue,
                screenName,
                null,
                adv,
                null,
                store,
                buildCartContents(),
                null
        )
        // The nullable equals returns false for a null category. Only "ecommerce" hits carry the
        // product rollup, and every other category sends an event with no ecommerce block.
        if (eventCategory.equals("ecommerce")) {
            eventModel.ecommerce = EventStreamEcommerceRollUp(
                    eventAction,
                    eventLabel,
                    eventValue,
                    ecoPundit,
                    cartItems,
                    null,
                    stickySelectedX,
                    stickyToggledStoreIds
            )
        }
        // The event stream is sent before the GA hit is built, so it receives the event even if
        // building or sending the GA hit fails later.
        sendEvent(eventModel)

        val hitBuilder = HitBuilders.EventBuilder()
        eventCategory?.let { hitBuilder.setCategory(it) }
        eventAction?.let { hitBuilder.setAction(it) }
        eventLabel?.let { hitBuilder.setLabel(it) }
        eventValue?.let { hitBuilder.setValue(it) }
        if (Tools.notEmpty(products)) {
            for (product in products!!) {
                hitBuilder.addProduct(product)
            }
        }
        productAction?.let { hitBuilder.setProductAction(it) }
        // This only ever forces the hit to count as an interaction. With fence false, the builder
        // keeps its default.
        if (fence) { hitBuilder.setNonInteraction(false) }

        // Sending happens inside applyEventDimensions, after the shared custom dimensions are
        // added.
        applyEventDimensions(tracker, hitBuilder)
    }

    /**
     * Tracks a click on a catalog item in a product list
     */
    @JvmStatic
    fun trackCatalogItemClick(context: Context, screen: String, productList: String, item: CatalogItem) {
        trackProductClick(context, screen, productList, null, buildCatalogItemProduct(item, 0, false))
    }

    /**
     * Tracks a click on an order item in a product list
     */
    @JvmStatic
    fun trackOrderItemClick(context: Context, screen: String, productList: String, item: OrderItem) {
        trackProductClick(context, screen, productList, null, buildOrderItemProduct(item))
    }

    /**
     * Tracks an ecommerce product click; [fromCatalogItem] goes into the label when set.
     */
    private fun trackProductClick(
            context: Context,
            screenName: String,
            productList: String,
            fromCatalogItem: String?,
            pairedProducts: Pair<Product, EventStreamProduct>?
    ) {
        val tracker = getTracker(context)

        // Setting the screen name first matters because sendHit reads it back through "&cd" for
        // the event stream.
        tracker!!.screenName = screenName

        // This falls back to -1 when there is no paired product or it has no id. Both public
        // callers pass a null fromCatalogItem, so they produce labels like
        // "ProductList:Search|CatalogItem:42".
        val catalogItemId = pairedProducts?.second?.id ?: -1
        var label = "ProductList:$productList"
        label = when {
            Tools.notEmpty(fromCatalogItem) -> "$label|FromCatalogItem:$fromCatalogItem|ToCatalogItem:$catalogItemId"
            else -> "$label|CatalogItem:$catalogItemId"
        }
        val productAction = ProductAction("click").setProductActionList(productList)

        val proToSend = arrayListOf<Product?>()
        // When pairedProducts is null, this list holds a single null entry rather than being
        // empty.
        proToSend.add(pairedProducts?.first)

        val cartItemss = ArrayList<EventStreamProduct?>()
        cartItemss.add(pairedProducts?.second)

        sendHit(tracker, "ecommerce", "click", label, products = proToSend, productAction = productAction, cartItems = cartItemss)
    }

    /**
     * Track exposure and ecommerce impressions
     */
    private fun trackImpressions(
            context: Context,
            impressionList: List<Product>,
            ecommerceProducts: ArrayList<EventStreamProduct>,
            screenName: String,
            impressionName: String
    ) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        val builder = HitBuilders.ScreenViewBuilder()
        for (product in impressionList) {
            builder.addImpression(product, impressionName)
        }

        // While the flag is on, nothing is sent at all, neither to the event stream nor to GA,
        // even though the impression builder was filled.
        if (FeatureFlags.blockGaImpressions) {
            Log.i(TAG, "BLOCKING GA IMPRESSIONS")
        } else {
            // An empty impression list sends neither the stream event nor the GA screen view.
            if (Tools.notEmpty(impressionList)) {

                val store = buildYourStore()

                sendEvent(
                        EventStreamEvent(
                                null,
                                formatTimestamp(),
                                "ecommerce",
                                "impression",
                                null,
                                impressionName,
                                null,
                                screenName,
                                null,
                                null,
                                null,
                                store,
                                buildCartContents(),
                                EventStreamEcommerceRollUp(
                                        null,
                                        null,
                                        null,
                                        null,
                                        ecommerceProducts,
                                        impressionName
                                )
                        )
                )

                // The GA screen view carrying the impressions goes out only after the stream
                // event.
                applyScreenDimensions(tracker, builder)
            } else {
                Log.d(TAG, "No product impressions to post")
            }
        }
    }

    /**
     * Tracks the screen view, then the screen's details
     */
    @JvmStatic
    fun trackScreen(context: Context, screenName: String, masterCeilingExpert: String?, topLoadedCatalogItem: CatalogItem? = null) {
        // The screen view is recorded before the screen details, so the details are tracked
        // against the screen name set here.
        trackScreenView(context, screenName)
        trackScreenDetails(context, screenName, masterCeilingExpert, topLoadedCatalogItem)
    }

    /**
     * Tracks adding a variant to the cart
     */
    private fun trackAddToCart(
            context: Context,
            productList: String,
            catalogItem: CatalogItem,
            variant: Variant,
            availability: Availability,
            fulfillmentType: String,
            fulfillmentDetail: String,
            quantity: Int,
            screenName: String) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        // For example:
        // "Source:Search|CatalogItem:12|Variant:34|Store:5|Price:9.99|Fulfillment:NOW-Today|Quantity:2".
        val label = "Source:" +
                productList +
                "|CatalogItem:" + catalogItem.catalogItemId +
                "|Variant:" + variant.variantId +
                "|Store:" + availability.storeId +
                "|Price:" + availability.priceRaw +
                "|Fulfillment:" + fulfillmentType + "-" + fulfillmentDetail +
                "|Quantity:" + quantity
        val productAction = ProductAction("add").setTransactionAffiliation(availability.storeName)

        // This may be null. Both lists below then carry a single null entry.
        val pairedProduct = buildVariantProduct(availability, variant, catalogItem)

        val product = pairedProduct?.first
        val ecomPro = pairedProduct?.second

        val proToSend = arrayListOf<Product?>()
        proToSend.add(product)

        val cartItemss = arrayListOf<EventStreamProduct?>()
        cartItemss.add(ecomPro)

        sendHit(tracker, "ecommerce", "addToCart", label, products = proToSend, productAction = productAction, cartItems = cartItemss)
    }

    /**
     * [GATracker][Category=Your Store, Action=View More Stores]
     */
    @JvmStatic
    fun trackStoreView(
            context: Context,
            screenName: String,
            storeIds: List<String>,
            catalogItemId: String,
            masterItemId: String,
            deliveryType: DeliveryType
    ) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        // An empty store list yields "StoreID:|CatalogItemID:...". The when below is exhaustive,
        // so adding a DeliveryType value will not compile until it gets a tab name here.
        val label = "StoreID:" + storeIds.joinToString(",") +
                "|CatalogItemID:" + catalogItemId +
                "|MasterItemID:" + masterItemId +
                "|Tab:" + when (deliveryType) {
                    DeliveryType.NOW -> "ASAP"
                    DeliveryType.LATER -> "Later"
                    DeliveryType.SHIP -> "Shipping"
                }

        val action = "View More Stores"
        sendHit(tracker, "Your Store", action, label)
    }

    /**
     * Track toggling the store
     */
    @JvmStatic
    fun trackStoreToggle(
            context: Context,
            screenName: String,
            on: Boolean,
            storeIds: List<String>
    ) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        val label = "StoreID:" + storeIds.joinToString(",") +
                "|ScreenName:" + screenName

        // The action is "Toggled On" or "Toggled Off", and the label repeats the screen name after
        // the store ids.
        val action = "Toggled " + (if (on) "On" else "Off")

        sendHit(tracker, "Your Store", action, label)
    }

    /**
     * [GATracker][Category=Your Store, Action=Help Tooltip]
     */
    @JvmStatic
    fun trackHelpTooltip(
            context: Context,
            screenName: String,
            on: Boolean,
            storeIds: List<String>
    ) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        val label = "StoreID:" + storeIds.joinToString(",") +
                "|ScreenName:" + screenName

        val action = "Help Tooltip " + (if (on) "Opened" else "Closed")

        sendHit(tracker, "Your Store", action, label)
    }

    /**
     * [GATracker][Category=PDP Reviews, Action=Top Rating Clicked]
     */
    @JvmStatic
    fun trackTopRatingClick(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName

        val action = "Top Rating Clicked"

        sendHit(tracker, "PDP Reviews", action, catalogItemId)
    }

    /**
     * Builds a label of the selected facet options
     */
    private fun buildFacetSummary(facets: List<Facet>): String {
        val sb = StringBuilder()
        for (facet in facets) {
            // Facets without options are skipped, and so are options whose selected flag is null
            // or false.
            if (facet.options == null) { continue }
            for (option in facet.options!!) {
                if (option.selected != null && option.selected!!) {
                    sb.append("FT:")
                    sb.append(facet.label)
                    sb.append("|")
                    sb.append("F:")
                    sb.append(option.value)
                    sb.append(";")
                }
            }
        }
        // Each selected option appends "FT:<label>|F:<value>;", and the trailing ";" is dropped.
        // For example: "FT:Size|F:750ml;FT:Type|F:Red". With nothing selected, the result is an
        // empty string.
        if (sb.length > 1) {
            sb.setLength(sb.length - 1)
        } else {
            Log.d(TAG, "Why did this happen?")
        }
        return sb.toString()
    }

    /**
     * [GATracker][Category=PDP Reviews, Action=Review Sort]
     */
    @JvmStatic
    fun trackReviewSort(context: Context, screenName: String, catalogItemId: String, sort: ReviewTools.Sort) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName

        sendHit(tracker, "PDP Reviews", "Review Sort", sort.displayName + "|" + catalogItemId)
    }

    private fun buildSearchUrl(facets: List<Facet>): String {
        val sb = StringBuilder()
        // The facets are appended after the "/search?" prefix, so the result is a path with a
        // query, not a full URL.
        sb.append("/search?")
        return CatalogTools.writeFacetsToUrl(sb, facets, true).toString()
    }

    /**
     * [GATracker][Category=PDP Reviews, Action=Opened Review Tab]
     */
    @JvmStatic
    fun trackReviewTabOpened(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName

        sendHit(tracker, "PDP Reviews", "Opened Review Tab", catalogItemId)
    }

    /**
     * [GATracker][Category=PDP Reviews, Action=Clicked Write Review]
     */
    @JvmStatic
    fun trackWriteReviewClick(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)

        tracker!!.screenName = screenName

        sendHit(tracker, "PDP Reviews", "Clicked Write Review", catalogItemId)
    }

    /**
     * This is never null. It is empty when there are no toggles or their group is empty, and it
     * goes into custom dimension 11 on every hit.
     */
    private val toggleGroup: String
        get() {
            val toggles = App.getInstance().toggles

            val sb = StringBuilder()

            if (toggles != null) {
                if (Tools.notEmpty(toggles.group)) {
                    sb.append(toggles.group)
                }
            }
            return sb.toString()
        }

    /**
     * Maps a country or currency code to a currency, USD by default
     */
    private fun getCurrency(s : String?): e {
        // Matching ignores case. Null and any code not listed here fall back to USD, so an unknown
        // country is reported as USD rather than rejected.
        when (s?.toUpperCase(Locale.getDefault())) {
            "US" -> return e.USD
            "USA" -> return e.USD
            "USD" -> return e.USD
            "CAN" -> return e.CAD
            "CAD" -> return e.CAD
            else -> return e.USD
        }
    }

    /**
     * Sends the add-to-cart event to the event stream
     */
    private fun sendAddToCartEvent(
            source: String,
            sourceDetail: String,
            quantity: Int,
            catalogItem: CatalogItem,
            variant: Variant,
            availability: Availability,
            store: Store,
            position: Int,
            cartSize: Int
    ) {
        // This uses the same sticky-selection rule as sendHit: store ids are sent only while the
        // cart matches the selection.
        val selection = StoreToggle

        val hasValidSelection = selection.cartMatchesSelection()
        val ids = when (hasValidSelection) {
            true -> selection.stickyStoreIds()
            else -> null
        }

        // With no ETA for the store, the display is sent as an empty string.
        val etaModel = App.getInstance().getEtaModel(store.storeId.toString())

        // This goes only to the event stream. No GA hit is sent for this add. "source" fills the
        // screen-name slot, and "add" fills the slot sendHit leaves null.
        sendEvent(
                EventStreamEvent(
                        null,
                        formatTimestamp(),
                        "ecommerce",
                        null,
                        "add",
                        null,
                        null,
                        source,
                        EventStreamEcommerce(
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                EventStreamEcommerce.getAddToCart(
                                        sourceDetail,
                                        quantity,
                                        position,
                                        (store.totalScore * 10).roundToInt(),
                                        availability.deliveryMinimum,
                                        store.deliveryFee,
                                        etaModel?.display ?: "",
                                        catalogItem.catalogItemId,
                                        catalogItem.name ?: "",
                                        variant.variantId,
                                        variant.descriptiveName,
                                        store.storeId,
                                        store.name ?: "",
                                        availability.itemId,
                                        catalogItem.brand?.brandId,
                                        catalogItem.brand?.name ?: catalogItem.brandName,
                                        null,
                                        null,
                                        availability.priceRaw ?: 0.toDouble(),
                                        cartSize
                                ),
                                null,
                                null,
                                hasValidSelection,
                                ids
                        ),
                        null,
                        null,
                        buildYourStore(),
                        buildCartContents(),
                        null
                )
        )
    }

    /**
     * This is rebuilt from the cart on every event, so each event reflects the cart at send time.
     * An empty cart gives an empty list. Ids are sent as strings and the first field is always
     * empty.
     */
    private fun buildCartContents() : MutableList<EventStreamEvent.CartContent> {
        val ink = App.getInstance().cart
        val book = arrayListOf<EventStreamEvent.CartContent>()
        ink.cartItems.forEach {
            book.add(
                EventStreamEvent.CartContent(
                    "",
                    it.catalogItemId.toString(),
                    it.unitPriceRaw.toDouble(),
                    it.quantity,
                    it.storeId.toString(),
                    it.itemId.toString(),
                    it.variantId.toString()
                )
            )
        }
        return book
    }
}
