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
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import java.util.Locale
import kotlin.math.roundToInt
import android.os.Bundle
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.util.BranchTools
import com.zennetra.Zennetra.util.OrderTools
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import java.text.SimpleDateFormat
import java.util.Calendar
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.SearchResultsModel
import com.zennetra.Zennetra.storeui.LastCall
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.StorageTools
import android.text.TextUtils
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.PushNotification
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.PushTools
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.util.AnalyticsTools
import com.survicate.surveys.Survicate
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.IterableTools
import java.math.BigInteger
import java.security.MessageDigest
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.RecentSearch
import java.math.BigDecimal
import java.util.Currency
import com.zennetra.Zennetra.model.Badge
import java.util.LinkedHashMap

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

    /**
     * Created on the first getTracker call and then reused by every method; nothing in this object
     * clears it, so a screen name set by one call stays on it for the next.
     */
    private var sharedTracker: Tracker? = null

    /** The one tracker, under each name its callers use (instance, INSTANCE, Companion). */
    @JvmField
    val instance: AnalyticsTracker = this
    @Suppress("PropertyName")
    val INSTANCE: AnalyticsTracker get() = this
    @JvmField
    val Companion: AnalyticsTracker = this

    /**
     * Log tag for the debug, info and error messages written by this object; it is the fully
     * qualified class name, not a short label.
     */
    private val TAG: String = AnalyticsTracker::class.java.name
    /**
     * Joins the index and destination parts of the recent-search-selected label, e.g. index 2 and
     * "/search?q=x" give "Index:2|Destination:/search?q=x".
     */
    private val recentSearchDelimiter = "|"
    /**
     * Separates click URLs in the recent-searches-dismissed label; two searches with URLs a and b
     * produce "a-|-b".
     */
    private val dashSeparator = "-|-"

    @JvmStatic
    fun trackChangePassword(context: Context) {
        // run makes the tracker the receiver, so the screenName assignment goes through the
        // tracker's setter before sendHit reads it back as "&cd".
        getTracker(context)!!.run {
            screenName = "Account Details"
            sendHit(this, "Navigation", "Account Details", "Change Password")
        }
    }

    /**
     * True whenever App has an override address; its only use here is deciding whether custom
     * dimension 13 is added to GA hits.
     */
    private val hasStore: Boolean
        get() = App.getInstance().overrideAddress != null

    /**
     * Adds the common custom dimensions to the event hit and sends it
     */
    private fun applyEventDimensions(tracker: Tracker, builder: HitBuilders.EventBuilder) {
        // Applied to every event hit in this object, including the bare ones from
        // trackUserIdDimension, trackAdvertisingIdDimensions, trackStoresAndFulfillment and
        // trackCampaignUrl: index 11 gets the toggle group (empty when there are no toggles), 9
        // the session timestamp from AnalyticsHelper and 10 the current time from formatTimestamp.
        builder.setCustomDimension(11, toggleGroup)
        builder.setCustomDimension(9, AnalyticsHelper.getSessionTimestamp())
        builder.setCustomDimension(10, formatTimestamp())
        // Dimension 13 is left off entirely when there is no override address, rather than being
        // sent blank.
        if (hasStore) {
            builder.setCustomDimension(13, "Delivery")
        }
        // build() turns the builder into the GA parameter map; sendGaEvent may still drop it when
        // analytics are disabled.
        sendGaEvent(tracker, builder.build())
    }

    /**
     * Adds the common custom dimensions to the screen view hit and sends it
     */
    private fun applyScreenDimensions(tracker: Tracker, builder: HitBuilders.ScreenViewBuilder) {
        // The screen-view counterpart of applyEventDimensions, with the same four dimensions;
        // trackScreenView, trackImpressions and trackRecentSearchClick send through it.
        builder.setCustomDimension(11, toggleGroup)
        builder.setCustomDimension(9, AnalyticsHelper.getSessionTimestamp())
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
    internal fun sendHit(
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
            fence: Boolean = false,
            nonInteraction: Boolean = false
    ) {
        // StoreToggle is read twice in this method, once here for the sticky selection and once
        // inside buildYourStore.
        val ops = StoreToggle

        // When the cart matches the toggled selection, the sticky store IDs go into the ecommerce
        // roll-up; otherwise the flag is false and the IDs are null.
        val stickySelectedX = ops.cartMatchesSelection()
        val stickyToggledStoreIds = when (stickySelectedX) {
            true -> ops.stickyStoreIds()
            else -> null
        }

        // Snapshot taken at send time, so it reflects the toggle state when the hit is sent, not
        // when the user acted.
        val store = buildYourStore()

        // Starts as an empty string so a failing tracker.get leaves "" in place; a tracker with no
        // screen set returns null instead, and that null goes into the event.
        var screenName: String? = ""
        // "&cd" is the GA screen-name parameter, which callers set through setScreenName just
        // before calling sendHit.
        try { screenName = tracker.get("&cd") } catch (ignore: Exception) {}

        // The event-stream model is built and sent before the GA hit, so it still goes out when GA
        // sending is turned off by the feature flag.
        val eventModel = EventStreamEvent(
                "event",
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
        // Only the exact category "ecommerce" gets the roll-up; a null category compares as not
        // equal. Null entries in cartItems are dropped, so [p, null] becomes [p], and a null list
        // stays null.
        if (eventCategory.equals("ecommerce")) {
            eventModel.ecommerce = EventStreamEcommerceRollUp(
                    eventAction,
                    eventLabel,
                    eventValue,
                    ecoPundit,
                    cartItems?.filterNotNullTo(ArrayList()),
                    null,
                    stickySelectedX,
                    stickyToggledStoreIds
            )
        }
        // sendEvent forwards to the app only when the click-stream config flag is on; otherwise
        // this step does nothing and the GA hit below still goes out.
        sendEvent(eventModel)

        val hitBuilder = HitBuilders.EventBuilder()
        // Each GA field is set only when present, so a null label or value is left off the hit
        // instead of being sent as text.
        eventCategory?.let { hitBuilder.setCategory(it) }
        eventAction?.let { hitBuilder.setAction(it) }
        eventLabel?.let { hitBuilder.setLabel(it) }
        eventValue?.let { hitBuilder.setValue(it) }
        // Tools.notEmpty guards both a null list and an empty one, so the !! on the next line only
        // runs for a list with entries.
        if (Tools.notEmpty(products)) {
            for (product in products!!) {
                hitBuilder.addProduct(product)
            }
        }
        productAction?.let { hitBuilder.setProductAction(it) }
        // The two flags are applied in this order, so nonInteraction wins when both are true; with
        // neither set the builder's own default stays.
        if (fence) { hitBuilder.setNonInteraction(false) }
        if (nonInteraction) { hitBuilder.setNonInteraction(true) }

        // Custom dimensions are added last, right before the hit is handed to sendGaEvent.
        applyEventDimensions(tracker, hitBuilder)
    }

    /**
     * Tracks a click on a catalog item in a product list
     */
    @JvmStatic
    fun trackCatalogItemClick(context: Context, screen: String, productList: String, item: CatalogItem) {
        // The item is non-null here, so the builder returns a pair; position 0 passes the
        // non-negative check and is set on the GA product, and false keeps the catalog item ID as
        // the event-stream ID.
        trackProductClick(context, screen, productList, null, buildCatalogItemProduct(item, 0, false))
    }

    /**
     * Tracks a click on an order item in a product list
     */
    @JvmStatic
    fun trackOrderItemClick(context: Context, screen: String, productList: String, item: OrderItem) {
        // buildOrderItemProduct dereferences unitPrice with !!, so an order item without one
        // throws here.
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
        // Shared by the two public click methods above, both of which pass null for
        // fromCatalogItem, so they always produce the "CatalogItem:" label form.
        val tracker = getTracker(context)

        tracker!!.screenName = screenName

        // The ID comes from the event-stream half of the pair, which may differ from the GA ID
        // when item IDs are in use; with no pair it falls back to -1.
        val catalogItemId = pairedProducts?.second?.id ?: -1
        var label = "ProductList:$productList"
        // With productList "Search" and ID "42", a null fromCatalogItem gives
        // "ProductList:Search|CatalogItem:42"; fromCatalogItem "7" gives
        // "ProductList:Search|FromCatalogItem:7|ToCatalogItem:42".
        label = when {
            Tools.notEmpty(fromCatalogItem) -> "$label|FromCatalogItem:$fromCatalogItem|ToCatalogItem:$catalogItemId"
            else -> "$label|CatalogItem:$catalogItemId"
        }
        // The GA click action names the list, so GA files the click under the same list name as
        // the impressions sent for it.
        val productAction = ProductAction("click").setProductActionList(productList)

        // One-element lists; the element is null when no pair was built, and sendHit drops that
        // null from the event-stream list.
        val proToSend = arrayListOf<Product?>()
        proToSend.add(pairedProducts?.first)

        val cartItemss = ArrayList<EventStreamProduct?>()
        cartItemss.add(pairedProducts?.second)

        // Category "ecommerce" makes sendHit attach the roll-up holding the clicked product.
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
        // Both product lists come from the same builder, so they hold the same products in the
        // same order, minus nulls.
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        // Impressions are added to the builder before the flag check, but the builder is only sent
        // when impressions are not blocked and the list is not empty.
        val builder = HitBuilders.ScreenViewBuilder()
        for (product in impressionList) {
            builder.addImpression(product, impressionName)
        }

        // The block flag stops both channels here: neither the event-stream impression nor the GA
        // screen view is sent, only an info log.
        if (FeatureFlags.blockGaImpressions) {
            Log.i(TAG, "BLOCKING GA IMPRESSIONS")
        } else {
            // The emptiness check uses the GA list only; an empty list sends nothing and writes a
            // debug log.
            if (Tools.notEmpty(impressionList)) {

                val store = buildYourStore()

                // The event-stream impression carries the list name both as label and inside the
                // roll-up, and uses the screen name argument rather than reading it back from the
                // tracker.
                sendEvent(
                        EventStreamEvent(
                                "event",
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

                // The GA impressions travel on a screen-view hit, not an event hit, and go out
                // after the event-stream copy.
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
        // trackScreenView sends an event-stream screenView and a GA screen view first; the third
        // argument then reaches trackBranchScreenView as its country code, which getCurrency maps
        // to a currency, USD for anything unrecognised.
        trackScreenView(context, screenName)
        trackBranchScreenView(context, screenName, masterCeilingExpert, topLoadedCatalogItem)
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
        // Called only from allAddToCart, which supplies the fulfillment type and schedule it
        // derived from the store and availability.
        val tracker = getTracker(context)

        tracker!!.screenName = screenName
        // For list "PDP", item 10, variant 20, store 30, price 12.99, "delivery"-"asap" and
        // quantity 2 this gives
        // "Source:PDP|CatalogItem:10|Variant:20|Store:30|Price:12.99|Fulfillment:delivery-asap|Quantity:2";
        // a null price is written as "null".
        val label = "Source:" +
                productList +
                "|CatalogItem:" + catalogItem.catalogItemId +
                "|Variant:" + variant.variantId +
                "|Store:" + availability.storeId +
                "|Price:" + availability.priceRaw +
                "|Fulfillment:" + fulfillmentType + "-" + fulfillmentDetail +
                "|Quantity:" + quantity
        // The GA "add" product action carries the store name as its affiliation.
        val productAction = ProductAction("add").setTransactionAffiliation(availability.storeName)

        // The catalog item is non-null here, so the pair is always built; the null-safe reads
        // below only follow the nullable return type.
        val pairedProduct = buildVariantProduct(availability, variant, catalogItem)

        val product = pairedProduct?.first
        val ecomPro = pairedProduct?.second

        val proToSend = arrayListOf<Product?>()
        proToSend.add(product)

        val cartItemss = arrayListOf<EventStreamProduct?>()
        cartItemss.add(ecomPro)

        // The hit's action is "addToCart", while the GA product action above is named "add".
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
        // Store IDs are joined with commas, e.g. ["3","8"] gives "StoreID:3,8", and the delivery
        // tab name closes the label.
        val label = "StoreID:" + storeIds.joinToString(",") +
                "|CatalogItemID:" + catalogItemId +
                "|MasterItemID:" + masterItemId +
                "|Tab:" + when (deliveryType) {
                    // The when has no else branch, so adding a DeliveryType constant stops
                    // compilation here until a tab name is given for it.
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
        // For stores ["3"] on screen "Cart" the label is "StoreID:3|ScreenName:Cart", and the
        // action reads "Toggled On" or "Toggled Off".
        val label = "StoreID:" + storeIds.joinToString(",") +
                "|ScreenName:" + screenName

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

        // The action reads "Help Tooltip Opened" or "Help Tooltip Closed"; the label has the same
        // store and screen form as the toggle event.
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

        // The bare catalog item ID is the whole label.
        sendHit(tracker, "PDP Reviews", action, catalogItemId)
    }

    /**
     * Builds a label of the selected facet options
     */
    private fun buildFacetSummary(facets: List<Facet>): String {
        // For facet "Type" with "Red" selected and facet "Size" with "750ml" selected, the loop
        // builds "FT:Type|F:Red;FT:Size|F:750ml;" and the trim below drops the final semicolon.
        val sb = StringBuilder()
        for (facet in facets) {
            // Facets without options are skipped, so they add nothing to the label.
            if (facet.options == null) { continue }
            for (option in facet.options!!) {
                // Only options whose selected flag is true count; a null flag is treated as not
                // selected.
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
        // Any match appends at least "FT:|F:;", so a non-empty builder always loses its last
        // semicolon here; with no selected option the result is an empty string and only a debug
        // line is logged.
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

        // The label joins the sort's display name and the catalog item ID with a pipe.
        sendHit(tracker, "PDP Reviews", "Review Sort", sort.displayName + "|" + catalogItemId)
    }

    /**
     * The result, "/search?" followed by whatever CatalogTools writes for the facets, is used as
     * the GA screen name by the filter, facet and sort events further down.
     */
    private fun buildSearchUrl(facets: List<Facet>): String {
        val sb = StringBuilder()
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
     * Empty string when App has no toggles or the group is empty, so dimension 11 is always set,
     * possibly to "".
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
    private fun getCurrency(s : String?): CurrencyType {
        // The code is upper-cased first, so "usd" and "USD" match alike. Only US, USA, USD, CAN
        // and CAD are recognised; anything else, "CA" and null included, falls to USD.
        when (s?.uppercase(Locale.getDefault())) {
            "US" -> return CurrencyType.USD
            "USA" -> return CurrencyType.USD
            "USD" -> return CurrencyType.USD
            "CAN" -> return CurrencyType.CAD
            "CAD" -> return CurrencyType.CAD
            else -> return CurrencyType.USD
        }
    }

    /**
     * Sends the add-to-cart event to the event stream
     */
    private fun sendAddToCartEvent(
            source: String,
            sourceDetail: String,
            listPosition: Int,
            catalogItem: CatalogItem,
            variant: Variant,
            availability: Availability,
            store: Store,
            deliveryType: Int,
            quantity: Int
    ) {
        // allAddToCart passes its screen name as source and its own source as sourceDetail; source
        // lands in the same argument position that sendHit fills with the tracker's screen name.
        val selection = StoreToggle

        // Same sticky-selection rule as sendHit: store IDs only when the cart matches the toggled
        // selection.
        val hasValidSelection = selection.cartMatchesSelection()
        val ids = when (hasValidSelection) {
            true -> selection.stickyStoreIds()
            else -> null
        }

        // The ETA model is looked up by the store ID as text; with none, the ETA display text sent
        // below is empty.
        val etaModel = App.getInstance().getEtaModel(store.storeId.toString())

        // Unlike sendHit, the action argument is null and "add" sits in the next position. The
        // store score is scaled by ten and rounded, e.g. 4.36 becomes 44; a missing price is sent
        // as 0.0, a missing item or store name as "", and a missing brand object falls back to
        // brandName.
        sendEvent(
                EventStreamEvent(
                        "event",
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
                                        listPosition,
                                        deliveryType,
                                        (store.totalScore * 10).roundToInt(),
                                        availability.deliveryMinimum,
                                        store.deliveryFee,
                                        etaModel?.display ?: "",
                                        catalogItem.catalogItemId,
                                        catalogItem.name ?: "",
                                        variant.variantId,
                                        variant.getDescriptiveName(),
                                        store.storeId,
                                        store.name ?: "",
                                        availability.itemId,
                                        catalogItem.brand?.brandId,
                                        catalogItem.brand?.name ?: catalogItem.brandName,
                                        null,
                                        null,
                                        availability.priceRaw ?: 0.toDouble(),
                                        quantity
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
     * One CartContent per cart item, in cart order, with IDs turned into strings and the first
     * field left empty; an empty cart yields an empty list. Every event-stream event built in this
     * object carries this snapshot.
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

    enum class FilterAction {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }

    /**
     * The label, "shelf" or "grid", is what the real-time click and impression events send as
     * listType.
     */
    enum class ViewType(val label: String) {
        SHELF("shelf"),
        GRID("grid")
    }

    /** Sends the add-to-cart event to GA, the event stream, Branch and Facebook. */
    @JvmStatic
    fun allAddToCart(context: Context, catalogItem: CatalogItem, cartItem: CartItem, variant: Variant,
                     availability: Availability, quantity: Int, position: Int, scheduleType: String? = null,
                     deliveryType: DeliveryType? = null, screenName: String, source: String) {
        // The store is looked up by the availability's store ID; when it is missing, a non-fatal
        // exception naming the ID and the loaded stores goes to Crashlytics and none of the four
        // channels is told about the add.
        val store = App.getInstance().getStore(availability.storeId)
        if (store == null) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("allAddToCart null store for storeId " + availability.storeId
                        + " from stores " + App.getInstance().stores))
            return
        }
        val deliveryTypeInfo = store.deliveryTypeInfo
        val selectedCountryCode = App.getInstance().countryCode
        // An explicit deliveryType wins. Otherwise the store's info decides: delivery info gives
        // NOW when available now and LATER otherwise, shipping-only info gives SHIP, and no usable
        // info gives NOW.
        val resolvedType = deliveryType ?: if (deliveryTypeInfo != null) {
            if (deliveryTypeInfo.delivery != null) {
                if (deliveryTypeInfo.delivery!!.availableNow) DeliveryType.NOW else DeliveryType.LATER
            } else if (deliveryTypeInfo.shipping != null) {
                DeliveryType.SHIP
            } else {
                DeliveryType.NOW
            }
        } else {
            DeliveryType.NOW
        }
        // An explicit schedule wins; otherwise a must-schedule availability is "scheduled" and any
        // other is "asap".
        val schedule = scheduleType ?: if (availability.mustSchedule) "scheduled" else "asap"
        val nearbyStores = App.getInstance().nearbyStores
        // Reported as "delivery" only when the store cannot ship and the nearby stores are absent
        // or not ship-only; e.g. canShip false with nearbyStores null gives "delivery", while
        // canShip true always gives "shipping".
        val fulfillmentType = if (!store.canShip && (nearbyStores == null || !OrderTools.canOnlyShip(nearbyStores))) {
            "delivery"
        } else {
            "shipping"
        }
        // Maps the resolved type to the numeric code that sendAddToCartEvent passes on: NOW 5,
        // LATER 6, SHIP 18; the when is exhaustive, so a new DeliveryType needs a code here.
        val deliveryCode = when (resolvedType) {
            DeliveryType.NOW -> 5
            DeliveryType.LATER -> 6
            DeliveryType.SHIP -> 18
        }
        // The list position is made 1-based here, so position 0 is sent as 1. The event stream and
        // Branch get the cart item's quantity, while the GA and Facebook calls get the quantity
        // argument.
        sendAddToCartEvent(screenName, source, position + 1, catalogItem, variant, availability, store, deliveryCode, cartItem.quantity)
        trackAddToCart(context, source, catalogItem, variant, availability, fulfillmentType, schedule, quantity, screenName)
        trackBranchAddToCart(context, cartItem, cartItem.quantity, availability.priceRaw ?: 0.0, selectedCountryCode)
        trackFacebookAddToCart(context, cartItem, quantity)
    }

    /** For "Push Opened" */
    @JvmStatic
    fun trackPushOpened(context: Context, clickUrl: String) {
        val tracker = getTracker(context)!!
        // No screen name is set first, so the event carries whatever screen the shared tracker
        // last had; the click URL is the label.
        sendHit(tracker, "App Push Notifications", "Push Opened", clickUrl)
    }

    /** For "Updated Token" */
    @JvmStatic
    fun trackPushTokenUpdated(context: Context, token: String) {
        val tracker = getTracker(context)!!
        // Same pattern as the push-opened event, with the token text as the label and no screen
        // name set.
        sendHit(tracker, "App Push Notifications", "Updated Token", token)
    }

    @JvmStatic
    @Synchronized
    fun getTracker(context: Context): Tracker? {
        // @Synchronized on the object keeps two threads from building two trackers; the first
        // caller's context creates it from the global_tracker XML config, and later contexts are
        // ignored.
        if (sharedTracker == null) {
            sharedTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker)
        }

        // Never null once created, although the return type allows null, which is why callers use
        // !!.
        return sharedTracker
    }

    private fun formatTimestamp(): String {
        val df: SimpleDateFormat = try {
            // A new formatter per call, producing local time with milliseconds and an offset such
            // as "+02:00".
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.toString()) // fall back to a pattern without 'X'
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        }
        return df.format(Calendar.getInstance().time)
    }

    private fun getHomeScreenName() : String {
        // Picks the home screen name that trackCategorySelected reports, based only on whether a
        // user is logged in.
        if (App.getInstance().isLoggedIn) {
            return "Authenticated Home"
        }
        return "Unauthenticated Home"
    }

    /** Branch add-to-cart event for a cart item. */
    private fun trackBranchAddToCart(context: Context, cartItem: CartItem, quantity: Int, price: Double, countryCode: String) {
        // A missing brand name becomes "", used both as the event alias and as the event_alias
        // property.
        val brandName = cartItem.brandName ?: ""
        val event = createBranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
        val user = App.getInstance().currentUser
        // emailHash is added only when a user is present; it is the MD5 of the lower-cased email,
        // or "" when that user has no email.
        if (user != null) {
            val emailHash = user.email?.lowercase(Locale.ROOT)?.let { hashMd5(it) } ?: ""
            event.addCustomDataProperty("emailHash", emailHash)
        }
        // parseCategoryPath returns three parts, sent as department, category and subcategory.
        val categories = SimpleCategory.parseCategoryPath(cartItem.categoryPath)
        // The event currency comes from App's country code, while the item price uses the
        // countryCode argument; allAddToCart passes the same App value for both. The item is
        // identified by catalog item ID, with the item ID as extra metadata.
        event.setCurrency(getCurrency(App.getInstance().countryCode))
                .setCustomerEventAlias(brandName)
                .addCustomDataProperty("event_alias", brandName)
                .addCustomDataProperty("product_id", cartItem.catalogItemId.toString())
                .addCustomDataProperty("department", categories.first)
                .addCustomDataProperty("category", categories.second)
                .addCustomDataProperty("subcategory", categories.third)
                .addContentItems(BranchUniversalObject().setCanonicalIdentifier(cartItem.catalogItemId.toString())
                        .setContentMetadata(ContentMetadata().setQuantity(quantity.toDouble())
                                .setPrice(price, getCurrency(countryCode))
                                .addCustomMetadata("item_id", cartItem.itemId.toString())))
                .logEvent(context)
    }

    private fun buildYourStore(): EventStreamEvent.YourStore {
        // The store name is included only when a store is selected; otherwise it is null while the
        // view mode and store count still go in.
        val storeSelected = StoreToggle.isStoreSelected
        return EventStreamEvent.YourStore(
            StoreToggle.viewMode,
            storeSelected,
            if (storeSelected) StoreToggle.selectedStoreName else null,
            StoreToggle.storeCount
        )
    }

    private fun sendGaEvent(tracker: Tracker, params: Map<String, String>) {
        // Every GA hit in this object passes through here, so this flag turns off all GA sending
        // in one place; the event stream has its own switch in sendEvent.
        if (FeatureFlags.ANALYTICS_ENABLED) {
            // The formatted log block is written only when GA formatting is enabled in storage;
            // logGaBlock checks that itself.
            logGaBlock("GA EVENT FIRED", params, tracker)
            tracker.send(params)
        } else {
            // When blocked, the hit parameters are logged at debug level together with the
            // environment name.
            Log.d(TAG, "GA EVENT BLOCKED [" + App.getInstance().environmentName + "]: " + params)
        }
    }

    /** Branch screen-view event, with the item's brand and categories when an item is given. */
    @JvmStatic
    fun trackBranchScreenView(context: Context, screenName: String, countryCode: String?, catalogItem: CatalogItem?) {
        // Without a catalog item the alias is "" and no category properties are added.
        val brandName = catalogItem?.brandName ?: ""
        val event = createCustomBranchEvent("SCREEN_VIEW")
        val user = App.getInstance().currentUser
        if (user != null) {
            val emailHash = user.email?.lowercase(Locale.ROOT)?.let { hashMd5(it) } ?: ""
            event.addCustomDataProperty("emailHash", emailHash)
        }
        event.setCustomerEventAlias(brandName)
                .addCustomDataProperty("event_alias", brandName)
                .addCustomDataProperty("screen_name", screenName)
                .setCurrency(getCurrency(countryCode))
        if (catalogItem != null) {
            // The same three-part category split as the Branch cart event, sent only when an item
            // is given.
            val categories = SimpleCategory.parseCategoryPath(catalogItem.categoryPath)
            event.addCustomDataProperty("department", categories.first)
                    .addCustomDataProperty("category", categories.second)
                    .addCustomDataProperty("subcategory", categories.third)
        }
        event.logEvent(context)
    }

    private fun buildCatalogProducts(catalogItems: List<CatalogItem>,
                                     pageNum: Int, isAlliance: Boolean): Pair<List<Product?>, ArrayList<EventStreamProduct?>> {
        val products = ArrayList<Product?>()
        val eventProducts = ArrayList<EventStreamProduct?>()
        // Page 1 uses the list's own size as page size, so its positions start at 0; later pages
        // use the toggles' items-per-page. With page 3, 20 per page and the fifth item (index 4),
        // the position is (3-1)*20+4 = 44.
        val pageSize = if (pageNum == 1) {
            catalogItems.size
        } else {
            App.getInstance().toggles.catalogItemsPerPage
        }
        val positionOffset = (pageNum - 1) * pageSize
        catalogItems.forEachIndexed { i, catalogItem ->
            val prodPair = buildCatalogItemProduct(catalogItem, i + positionOffset, isAlliance)
            // Both lists stay index-aligned, with a null in each when an item yields no pair;
            // callers filter the nulls afterwards.
            products.add(prodPair?.first)
            eventProducts.add(prodPair?.second)
        }
        return Pair(products, eventProducts)
    }

    private fun buildOrderProducts(orderItems: List<OrderItem>): Pair<List<Product?>, ArrayList<EventStreamProduct?>> {
        val products = ArrayList<Product?>()
        val eventProducts = ArrayList<EventStreamProduct?>()
        orderItems.forEach { orderItem ->
            val prodPair = buildOrderItemProduct(orderItem)
            // Order items get the same index-aligned pairing, with no paging or position involved.
            products.add(prodPair?.first)
            eventProducts.add(prodPair?.second)
        }
        return Pair(products, eventProducts)
    }

    private fun buildVariantProduct(availability: Availability, variant: Variant,
                                    catalogItem: CatalogItem?): Pair<Product, EventStreamProduct>? {
        // Returns null only when the catalog item is null; otherwise GA gets the variant's short
        // description and the availability price, 0.0 when missing.
        catalogItem?.let {
            val product = Product()
                    .setId(it.catalogItemId.toString())
                    .setName(it.name)
                    .setBrand(it.brandName)
                    .setCategory(Tools.getCategoryPathString(it.categoryPath))
                    .setVariant(variant.shortDescription)
                    .setPrice(availability.priceRaw ?: 0.0)

            // The first badge's label is used when it is non-empty; otherwise "No Badge". It goes
            // into GA custom dimension 7 and into the event-stream product.
            var badge = "No Badge"
            if (it.badges != null && it.badges!!.size > 0) {
                if (it.badges!![0].label != null && !it.badges!![0].label.isNullOrEmpty()) {
                    badge = it.badges!![0].label!!
                }
            }
            product.setCustomDimension(7, badge)

            // The event-stream price is the raw price as text, so a missing price becomes "null"
            // here while GA got 0.0.
            val eventStreamProduct = EventStreamProduct(
                it.catalogItemId.toString(),
                it.name,
                it.brandName,
                Tools.getCategoryPathString(it.categoryPath),
                variant.shortDescription,
                availability.priceRaw.toString(),
                badge,
                null,
                is_sponsored = it.isSponsored
            )

            return Pair(product, eventStreamProduct)
        }
        return null
    }

    private fun buildCatalogItemProduct(catalogItem: CatalogItem?, position: Int, useItemId: Boolean): Pair<Product, EventStreamProduct>? {
        // Returns null only for a null item; every non-null item yields a pair.
        catalogItem?.let {
            var price = ""
            // Dollar signs and commas are stripped before parsing, so "$1,299.99" becomes
            // "1299.99" and then 1299.99.
            if (it.displayPrice != null) {
                price = it.displayPrice!!.replace("\\$".toRegex(), "")
                        .replace(",".toRegex(), "")
            }
            var priceNumber: Double? = 0.0
            // An empty or missing display price skips parsing and leaves 0.0; text that still
            // fails to parse is logged and also leaves 0.0.
            if (Tools.notEmpty(price)) {
                try {
                    priceNumber = java.lang.Double.parseDouble(price)
                } catch (e: NumberFormatException) {
                    Log.e(TAG, e.toString())
                }

            }

            var variant: String? = ""
            // Items with product pricing report their display size as variant; otherwise the
            // display variant's short description, or "" when there is none.
            if (it.productPricing != null) {
                variant = it.displaySize
            } else if (it.displayVariant != null) {
                variant = it.displayVariant!!.shortDescription
            }
            val product = Product()
                    .setId(it.catalogItemId.toString())
                    .setName(it.name)
                    .setBrand(it.brandName)
                    .setCategory(Tools.getCategoryPathString(it.categoryPath))
                    .setVariant(variant)

            var pos: Int? = null
            // A negative position means none: GA gets no position and the event-stream position is
            // null.
            if (position >= 0) {
                pos = position
                product.setPosition(position)
            }

            // A zero price is treated as unknown and left off the GA product, though the event
            // stream still gets "0.0".
            if (priceNumber != 0.0) {
                product.setPrice(priceNumber!!)
            }

            // Same badge rule as buildVariantProduct: first non-empty label, else "No Badge".
            var badge = "No Badge"
            if (it.badges != null && it.badges!!.isNotEmpty()) {
                if (!it.badges?.get(0)?.label.isNullOrEmpty()) {
                    badge = it.badges?.get(0)?.label ?: ""
                }
            }
            product.setCustomDimension(7, badge)

            // When useItemId is true, the event-stream ID becomes the first availability's item ID
            // of the first corrected variant, falling back to the catalog item ID when either list
            // is empty; the GA ID stays the catalog item ID in both cases.
            val itemId = if (useItemId) {
                val itemId = it.getCorrectedVariants().getOrNull(0)?.availabilities?.getOrNull(0)?.itemId
                itemId ?: it.catalogItemId
            } else {
                it.catalogItemId
            }

            val eventStreamProduct = EventStreamProduct(
                itemId.toString(),
                it.name,
                it.brandName,
                Tools.getCategoryPathString(it.categoryPath),
                variant,
                priceNumber.toString(),
                badge,
                null,
                pos,
                it.isSponsored
            )

            return Pair(product, eventStreamProduct)
        }
        return null
    }

    private fun buildOrderItemProduct(orderItem: OrderItem?): Pair<Product, EventStreamProduct>? {
        orderItem?.let {
            // unitPrice must be non-null; dollar signs and commas are removed as for catalog
            // items, and a parse failure leaves 0.0 after logging.
            val price = it.unitPrice!!.replace("\\$".toRegex(), "")
                    .replace(",".toRegex(), "")
            var priceNumber: Double? = 0.0
            try {
                priceNumber = java.lang.Double.parseDouble(price)
            } catch (e: NumberFormatException) {
                Log.e(TAG, e.toString())
            }

            // Unlike the catalog builder, the order item's quantity is set on the GA product and
            // passed to the event stream, and no position is set.
            val product = Product()
                .setId(it.catalogItemId.toString())
                .setName(it.name)
                .setBrand(it.brandName)
                .setCategory(Tools.getCategoryPathString(it.categoryPath))
                .setVariant(it.shortDescription)
                .setQuantity(it.quantity)
            // Zero is again treated as unknown and left off the GA product.
            if (priceNumber != 0.0) {
                product.setPrice(priceNumber!!)
            }

            var badge = "No Badge"
            if (it.badges != null && it.badges!!.size > 0) {
                if (!it.badges?.get(0)?.label.isNullOrEmpty()) {
                    badge = it.badges?.get(0)?.label ?: ""
                }
            }
            product.setCustomDimension(7, badge)

            // The event-stream product gets position null and sponsored false for every order
            // item.
            val eventStreamProduct = EventStreamProduct(
                it.catalogItemId.toString(),
                it.name,
                it.brandName,
                Tools.getCategoryPathString(it.categoryPath),
                it.shortDescription,
                priceNumber.toString(),
                badge,
                it.quantity,
                null,
                false
            )

            return Pair(product, eventStreamProduct)
        }
        return null
    }

    /** Facebook add-to-cart app event. */
    private fun trackFacebookAddToCart(context: Context, cartItem: CartItem, quantity: Int) {
        // The value is quantity times unit price, e.g. 3 × 4.50 = 13.5, sent as text.
        val valueToSum = quantity * cartItem.unitPriceRaw
        val parameters = Bundle()
        parameters.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, valueToSum.toString())
        // The currency parameter is the CurrencyType's enum name, such as "USD" or "CAD".
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getCurrency(App.getInstance().countryCode).name)
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
        // The content parameter is a JSON array holding one object with the variant ID, quantity,
        // unit price and store ID, serialised with Gson through New Relic's wrapper.
        val fbContent = GsonInstrumentation.toJson(Gson(), listOf(BranchTools.FbContentObject(cartItem.variantId.toString(), quantity, cartItem.unitPriceRaw, cartItem.storeId.toString())))
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fbContent)
        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters)
    }

    /** Facebook content-view app event. */
    @JvmStatic
    fun trackFacebookContentView(context: Context, catalogItem: CatalogItem) {
        val parameters = Bundle()
        // The content ID is written as a one-element quoted list, e.g. "['42']", with the
        // product_group content type.
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "['" + catalogItem.catalogItemId + "']")
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product_group")

        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters)
    }

    // region SCREEN > CART
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackCartBack(context: Context) {
        val tracker = getTracker(context)
        tracker!!.setScreenName("Cart")

        // No label is given: sendHit leaves it off the GA hit and passes null to the event stream.
        sendHit(tracker, "Navigation", "Cart-Back")
    }

    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region GIFTING
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackGiftingCheckoutAddress(context: Context) {
        val tracker = getTracker(context)
        tracker!!.setScreenName("Gifting Checkout Details")

        sendHit(tracker, "Navigation", "Gifting Checkout Address")
    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region ACCOUNT
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackAccountHelpCenter(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        // The account entries share category "Navigation" and action "Account" and differ only in
        // the label, here "Help Center".
        sendHit(tracker, "Navigation", "Account", "Help Center")

    }

    fun trackAccountAlcoholSupport(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        sendHit(tracker, "Navigation", "Account", "Alcohol support & resources")

    }


    fun trackAccountDetailsUpdate(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account Details")

        // Update and cancel on the details screen both carry "Account" as the label and differ
        // only in the action suffix.
        sendHit(tracker, "Navigation", "Account Details-Update", "Account")

    }

    fun trackAccountDetailsCancel(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account Details")

        sendHit(tracker, "Navigation", "Account Details-Cancel", "Account")

    }


    fun trackAccountLogin(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Account")

        sendHit(tracker, "Navigation", "Account", "Login / Sign Up")

    }


    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region LAST CALL
    //~~~~~~~~~~~~~~~~~~~~~~~//

    @JvmStatic
    fun trackCartLastCall(context:Context, cartItems: List<CartItem>, storeClosingInfo:Map<Delivery, Long>) {

        // The screen is fixed to "Cart" regardless of where the check ran.
        val tracker = getTracker(context)
        tracker!!.setScreenName("Cart")

        val stores = ArrayList<Int>()
        val deliveryTypes = ArrayList<String>()
        val timeLeftInSeconds = ArrayList<Long>()
        val timerShowns = ArrayList<String>()

        // The first pass reads only the deliveries: a delivery without a store adds no store ID
        // but still adds its lower-cased type, so the store list can be shorter than the
        // fulfillment list.
        storeClosingInfo.forEach { (delivery) ->
            if (delivery.store != null) {
                stores.add(delivery.store!!.storeId)
            }
            deliveryTypes.add(OrderTools.getDeliveryType(delivery.deliveryType).lowercase(Locale.getDefault()))
        }

        // The second pass walks the same map in the same order, so times and timer flags line up
        // with the fulfillment list. Milliseconds become whole seconds, e.g. 900,500 ms gives 900
        // and a "Y"; 1,200,000 ms is the last value that still gives "Y", and zero or negative
        // gives "N".
        storeClosingInfo.forEach { (_, timeLeft) ->
            timeLeftInSeconds.add(timeLeft / 1000)
            // the timer is shown during the last 20 minutes before closing
            if (timeLeft > 0 && timeLeft <= 1200000L) {
                timerShowns.add("Y")
            } else {
                timerShowns.add("N")
            }
        }

        // One "Y" among the stores is enough for the action "Last Call Shown"; with none, or an
        // empty map, it is "Last Call Not Shown".
        val timerShown = timerShowns.find { it.equals("Y") }
        val actionSuffix = if (timerShown != null) "Shown" else "Not Shown"

        val catalogItems = ArrayList<Int>()
        val masterItems = ArrayList<Int>()
        val itemPrices = ArrayList<String>()
        val quantities = ArrayList<Int>()

        // Cart fields are collected in cart order; a null unit price becomes an empty entry in the
        // price section.
        cartItems.forEach {
            catalogItems.add(it.catalogItemId)
            masterItems.add(it.itemId)
            itemPrices.add(it.unitPrice ?: "")
            quantities.add(it.quantity)
        }

        // Each list is comma-joined into one section, e.g.
        // "StoreLastCall:3|TimeLeft:900|TimerShown:Y|CatalogItem:42|…"; entries in different
        // sections line up only by position.
        val label = StringBuilder("StoreLastCall:")
                .append(stores.joinToString(","))
                .append("|TimeLeft:")
                .append(timeLeftInSeconds.joinToString(","))
                .append("|TimerShown:")
                .append(timerShowns.joinToString(","))
                .append("|CatalogItem:")
                .append(catalogItems.joinToString(","))
                .append("|MasterItem:")
                .append(masterItems.joinToString(","))
                .append("|Price:")
                .append(itemPrices.joinToString(","))
                .append("|Fulfillment:")
                .append(deliveryTypes.joinToString(","))
                .append("|Quantity:")
                .append(quantities.joinToString(","))
                .toString()

        sendHit(tracker, "Last Call", "Last Call ".plus(actionSuffix), label)

    }

    fun trackCatalogItemLastCall(context:Context, catalogItemId: String, storeClosingInfo:Map<Int, Long>) {

        // The screen name is "CatalogItem:" plus the ID, the same form trackLastCallTimerClick
        // uses for the PDP.
        val tracker = getTracker(context)
        tracker!!.setScreenName("CatalogItem:" + catalogItemId)

        val stores = ArrayList<Int>()
        val timeLeftInSeconds = ArrayList<Long>()
        val timerShowns = ArrayList<String>()

        // The map is keyed by store ID, so the key pass and the value pass below keep the same
        // order.
        storeClosingInfo.forEach { (storeId) ->
            stores.add(storeId)
        }

        // Same seconds conversion and 20-minute window as the cart version.
        storeClosingInfo.forEach { (_, timeLeft) ->
            timeLeftInSeconds.add(timeLeft / 1000)
            // the timer is shown during the last 20 minutes before closing
            if (timeLeft > 0 && timeLeft <= 1200000L) {
                timerShowns.add("Y")
            } else {
                timerShowns.add("N")
            }
        }

        val timerShown = timerShowns.find { it.equals("Y") }
        val actionSuffix = if (timerShown != null) "Shown" else "Not Shown"

        // No cart, price or fulfillment sections here; the label ends with the single catalog item
        // ID.
        val label = StringBuilder("StoreLastCall:")
                .append(stores.joinToString(","))
                .append("|TimeLeft:")
                .append(timeLeftInSeconds.joinToString(","))
                .append("|TimerShown:")
                .append(timerShowns.joinToString(","))
                .append("|CatalogItem:")
                .append(catalogItemId)
                .toString()

        sendHit(tracker, "Last Call", "Last Call ".plus(actionSuffix), label)

    }


    internal fun trackLastCallTimerClick(context: Context, screen: LastCall.Screen, catalogItemId: String, storeIdForTracking: Int, lastCallSecondsLeft: Long) {

        // The tracker is fetched without !!, and the screen name is set only for PDP and CART; any
        // other screen leaves the previous screen name on the tracker for this event.
        val tracker = getTracker(context)
        val isPdp = screen == LastCall.Screen.PDP

        val deviceScreenName = "Cart"
        when (screen) {
            LastCall.Screen.PDP -> {
                tracker!!.setScreenName("CatalogItem:" + catalogItemId)
            }

            LastCall.Screen.CART -> {
                tracker!!.setScreenName("Cart")
            }

            else -> {
            }
        }

        // Any screen other than PDP is reported as "Cart" in the action, e.g. "Last Call Timer
        // Clicked-Cart".
        val action = "Last Call Timer Clicked-" + if (isPdp) "PDP" else deviceScreenName

        // Store 3 with 90 seconds left on the PDP of item 42 gives
        // "StoreLastCall:3|TimeLeft:90|CatalogItem:42"; other screens omit the item part.
        var label = "StoreLastCall:" + storeIdForTracking + "|TimeLeft:" + lastCallSecondsLeft
        if (isPdp) label += "|CatalogItem:" + catalogItemId

        sendHit(tracker!!, "Last Call", action, label)

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region CANCEL / RESCHEDULE
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackCancelRescheduleBack(context:Context, orderID: String, storeOrderID: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        // The label starts with the destination, e.g. "Order Summary|StoreOrderID:55|OrderID:12".
        sendHit(tracker, "Navigation", "Store Order Cancel/Reschedule-Back",
                "Order Summary|StoreOrderID:" + storeOrderID + "|OrderID:" + orderID)

    }


    fun trackCancelRescheduleDropdown(context:Context, storeOrderID: String, selection: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        // The selection is appended to the action after a dash, and the label holds only the store
        // order ID.
        sendHit(tracker, "Store Order Cancel/Reschedule", "Cancel/Reschedule Dropdown-" + selection,
                "StoreOrderID:" + storeOrderID)

    }

    fun trackCancellationReasonDropdown(context:Context, storeOrderID: String, reasonId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        sendHit(tracker, "Store Order Cancel/Reschedule", "Cancellation Reason Dropdown-" + reasonId,
                "StoreOrderId:" + storeOrderID)

    }

    fun trackCancelRescheduleExpired(context:Context, orderID: String, storeOrderID: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Cancel/Reschedule")

        // Same label form as the back event, with "Expired" in the action.
        sendHit(tracker, "Navigation", "Store Order Cancel/Reschedule Expired-Back",
                "Order Summary|StoreOrderID:" + storeOrderID + "|OrderID:" + orderID)

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region PRODUCT REVIEW
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackEditProductReview(context:Context, screenName: String, catalogItemId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // The edit and start events share a category and differ only in action text; the label is
        // "CatalogItemID:" plus the ID.
        sendHit(tracker, "Order / Product Review", "My Reviews - Edit Existing Product Review",
                "CatalogItemID:" + catalogItemId)

    }

    fun trackStartNewProductReview(context:Context, screenName: String, catalogItemId: String) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendHit(tracker, "Order / Product Review", "My Reviews - Start New Product Review",
                "CatalogItemID:" + catalogItemId)

    }

    fun trackReviewCompositionCanceled(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // The fourth argument goes into the label after "Rating:", e.g. store order 55 and 4 give
        // "StoreOrderID:55|Rating:4"; the canceled, revisited and saved events share this form.
        sendHit(tracker, "Order / Product Review", "Store Order Review Composition Canceled",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackReviewCompositionRevisited(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendHit(tracker, "Order / Product Review", "Store Order Review Composition Revisited",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackReviewCompositionSaved(context:Context, screenName: String, storeOrderId: Int, reviewID: Int) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        sendHit(tracker, "Order / Product Review", "Store Order Review Composition Saved",
                "StoreOrderID:" + storeOrderId + "|Rating:" + reviewID)

    }

    fun trackStoreOrderReviewCompleted(context:Context, screenName: String, storeOrderId: Int, reviewID: Int, compositionSubmitted: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // The completion flag is appended as "true" or "false" after "Composition:".
        sendHit(tracker, "Order / Product Review", "Store Order Review Completed",
                "StoreOrderID:" + storeOrderId +
                        "|Rating:" + reviewID +
                        "|Composition:" + compositionSubmitted)

    }



    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region NPS >> Not Tracked with GA
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackNpsRatingSelected(screenName: String, npsRating: Int) {
        // Event stream only: no tracker is fetched and no GA hit is sent, so it needs no Context.
        // Rating 9 gives the label "NPS:9".
        sendEvent(EventStreamEvent(timestamp = formatTimestamp(),
                category = "Order / Product Review",
                action = "NPS Rating Selected",
                label = "NPS:$npsRating",
                screenName = screenName,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()))
    }
    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region PROFILE
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackPaymentMethodsBack(context: Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendHit(tracker, "Navigation", "Payment Methods-Back")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackNewPaymentCardCancel(context: Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("New Payment Card")

        sendHit(tracker, "Navigation", "New Payment Card-Cancel", "Payment Information")

    }

    fun trackNewPaymentCardSave(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("New Payment Card")

        sendHit(tracker, "Navigation", "New Payment Card-Save", "Payment Information")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackPaymentMethodDeleted(context:Context) {

        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendHit(tracker, "User", "Payment Method Deleted")

    }

    fun trackNewPaymentCardNav(context: Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Payment Methods")

        sendHit(tracker, "Navigation", "New Payment Card")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // region SIGNUP / LOGIN
    //~~~~~~~~~~~~~~~~~~~~~~~//

    fun trackSignupScreen(context:Context, screenName: String, type: SignupConfig.SignupType, backButtonClicked: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // Both Facebook signup types share the Facebook screen names; these when expressions have
        // no else, so a new SignupType needs a branch in each.
        val screenName1 = when (type) {
            SignupConfig.SignupType.EMAIL -> "Standard Signup Screen 1"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Facebook Signup Screen 1"
        }
        val screenName2 = when (type) {
            SignupConfig.SignupType.EMAIL -> "Standard Signup Screen 2"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Facebook Signup Screen 2"
        }

        // Forward navigation sends screen 1 as action and screen 2 as label; going back reverses
        // them with "-Back", e.g. an email signup back gives action "Standard Signup Screen
        // 2-Back" and label "Standard Signup Screen 1".
        if (!backButtonClicked) {

            sendHit(tracker, "Navigation", screenName1, screenName2)
        } else {

            sendHit(tracker, "Navigation", screenName2 + "-Back", screenName1)

        }

    }

    fun trackSignupOptions(context: Context, screenName: String, isFacebookSignUp: Boolean) {

        val tracker = getTracker(context)
        tracker!!.setScreenName(screenName)

        // The Facebook flag alone chooses the label; the action is always "Login / Signup
        // Options".
        val value = when (isFacebookSignUp) {
            true -> "Facebook Login / Signup"
            false -> "Standard Signup"
        }

        sendHit(tracker, "Navigation", "Login / Signup Options", value)

    }

    fun trackLoginPasswordResetClick(context: Context) {
        val tracker = getTracker(context)
        tracker!!.setScreenName("Log In / Sign Up")
        sendHit(tracker, "Navigation", "Login", "Password Reset")
    }

    fun trackPasswordResetSubmitted(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Password Reset")

        sendHit(tracker, "User", "Password Reset Submitted", "Onboarding")

    }

    fun trackPasswordResetBack(context:Context) {


        val tracker = getTracker(context)
        tracker!!.setScreenName("Password Reset")

        sendHit(tracker, "Navigation", "Password Reset-Back")

    }

    //~~~~~~~~~~~~~~~~~~~~~~~//
    // endregion


    //region Analytics Helper Functions

    private fun logGaBlock(prefix: String, braintreeroidGaHit: Map<String, String>, tracker: Tracker) {
        // Returns unless GA formatting is turned on in StorageTools, so the string building below
        // runs only when that setting is on.
        if (!StorageTools.getGaFormatting()) {
            return
        }

        var extraLogInfo = prefix
        // "&t" is the GA hit type; it is upper-cased into the header, e.g. "GA EVENT FIRED EVENT
        // {".
        if (braintreeroidGaHit.containsKey("&t")) {
            extraLogInfo += " " + braintreeroidGaHit["&t"]!!.uppercase()
        }

        extraLogInfo += " {\n"

        // The screen name is read from the tracker, not from the hit map.
        if (tracker.get("&cd") != null) {
            extraLogInfo += "**SCREENNAME=" + tracker.get("&cd") + "\n"
        }

        // Known GA keys get readable names, e.g. "&ec" becomes CATEGORY and "&ea" ACTION; any
        // other key, such as a custom dimension, is printed as-is.
        for (key in braintreeroidGaHit.keys) {
            when (key) {
                "&t" -> extraLogInfo += "**TYPE=" + braintreeroidGaHit[key] + "\n"
                "&ea" -> extraLogInfo += "**ACTION=" + braintreeroidGaHit[key] + "\n"
                "&ec" -> extraLogInfo += "**CATEGORY=" + braintreeroidGaHit[key] + "\n"
                "&el" -> extraLogInfo += "**LABEL=" + braintreeroidGaHit[key] + "\n"
                "&ev" -> extraLogInfo += "**VALUE=" + braintreeroidGaHit[key] + "\n"
                else -> extraLogInfo += "**" + key + "=" + braintreeroidGaHit[key] + "\n"
            }
        }

        extraLogInfo += "END GA BLOCK }\n\n******"

        // Logged at info level with an empty tag, as one multi-line string.
        Log.i("", extraLogInfo)

    }

    //endregion

    fun trackAutocompleteImpression(fragment:String, searchResults: List<SearchResultsModel>) {
        // Event stream only; the fragment goes both into the label, e.g. "Fragment:ab", and into
        // the impression with the suggestions derived from the results.
        val impression = EventStreamEcommerce.AutocompleteImpression(
                1, fragment,
                EventStreamEcommerce.getSuggestionsFromSearchResults(searchResults))

        sendEvent(EventStreamEvent(
                timestamp = formatTimestamp(),
                category = "Search",
                action = "Autocomplete Impression",
                label = "Fragment:$fragment",
                eventstreamEcommerce = EventStreamEcommerce(searchAutocompleteImpression = impression),
                cartContents = buildCartContents()
        ))
    }


    fun setCurrentScreen(screenName: String) {
        // Event-stream screen view with type "screenView" and no category or action;
        // trackScreenView calls this before its GA hit.
        sendEvent(EventStreamEvent(type = "screenView",
                timestamp = formatTimestamp(),
                screenName = screenName,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()))
    }

    fun sendEvent(event: EventStreamEvent) {
        // The config flag is read on every call and must be non-null for the !! below; when false,
        // events are dropped here without logging.
        val usesClickStream = App.getInstance().getAppConfig().usesClickStream
        if (usesClickStream!!) {
            App.getInstance().sendEventStreamEvent(event)
        }
    }

    /**
     * lastScreen 0 is labeled "Screen 1", and 2 is labeled "Screen 3".
     */
    fun trackOnboardingSkipToEnd(context: Context, lastScreen: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        // Screens are reported 1-based
        sendHit(tracker, "Onboarding", "Skip to End", "Screen ${lastScreen + 1}")
    }

    fun trackOnboardingLogin(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Log In / Sign Up")
        sendHit(tracker, "User", "Login", "Onboarding")
    }

    fun trackLoginOnboardingOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        sendHit(tracker, "Navigation", "Onboarding", "Log In / Sign Up")
    }

    fun trackNewAddressEntry(context: Context, address: Address?, isServiceable: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Onboarding")
        // The label starts with the serviceability word and, with an address, adds its full text,
        // latitude and longitude, each followed by "|"; with no address it is just "Serviceable|"
        // or "Not Serviceable|".
        var label = if (isServiceable) "Serviceable|" else "Not Serviceable|"
        if (address != null) {
            label += "${address.formattedFullAddress}|"
            label += "${address.latitude}|"
            label += "${address.longitude}|"
        }
        sendHit(tracker, "Address", "New Address Entry-Onboarding", label)
    }

    fun trackGiftingToggled(context: Context, giftingOn: Boolean) {
        getTracker(context)!!.let { tracker ->
            tracker.setScreenName("Cart")
            // The label is an empty string rather than null, so GA gets an empty label field
            // instead of none.
            sendHit(tracker, "Cart", "Gifting Toggled " + if (giftingOn) "On" else "Off", "")
        }
    }

    fun trackAccountNotificationsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Notifications", "Account", "Notifications")
    }

    fun trackPushOptionSaved(context: Context, push: PushNotification) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account Details")
        var selection = ""
        // The option label is compared with the three PushTools labels; no match leaves the
        // selection empty. A value of true reads "Yes", false or null "No", e.g. the promotions
        // option switched on gives "Selection:Promotions=Yes".
        if (push.label == PushTools.getPushOrderUpdatesLabel()) { selection = "Push"
        } else if (push.label == PushTools.getPromotionsLabel()) { selection = "Promotions"
        } else if (push.label == PushTools.getSmsOrderUpdatesLabel()) { selection = "SMS"
        }

        // The action is the option's own label plus " Option Saved".
        val label = push.label + " Option Saved"
        val attributes = StringBuilder()
        attributes.append("Selection:")
        attributes.append(selection)
        attributes.append("=")
        attributes.append(if (push.value == true) "Yes" else "No")
        sendHit(tracker, "Account", label, attributes.toString())
    }

    fun trackUserIdDimension(context: Context, user: User?) {
        // Nothing happens for a null user. Otherwise a GA event hit with no category or action
        // carries the user ID in dimension 4 plus the shared dimensions; it bypasses sendHit, so
        // the event stream gets nothing.
        if (user != null) {
            val builder = HitBuilders.EventBuilder()
                    .setCustomDimension(4, "" + user.userId)
            applyEventDimensions(getTracker(context)!!, builder)
        }
    }

    fun trackSignupCompleted(context: Context, screenName: String, type: SignupConfig.SignupType, location: SignupConfig.Location, userID: Int, isCorpSignup: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // A checkout email signup for a personal account with user 7 gives action "User
        // Signup-Checkout" and label "Classification:Personal|Type:Standard|UserID:7".
        val eventLabel = when (location) {
            SignupConfig.Location.ONBOARD -> "User Signup-Normal"
            SignupConfig.Location.CHECKOUT -> "User Signup-Checkout"
        }

        val signupTypeMetric = when (type) {
            SignupConfig.SignupType.EMAIL -> "Standard"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Facebook"
        }

        val isCorp = if (isCorpSignup) "Corporate" else "Personal"
        sendHit(tracker, "Account", eventLabel, "Classification:$isCorp|Type:$signupTypeMetric|UserID:$userID")
    }

    fun trackLoginCompleted(context: Context, screenName: String, type: SignupConfig.SignupType, userID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // Both Facebook signup types are reported as Facebook, e.g. "Type:Facebook|UserID:7".
        val eventMessage = when (type) {
            SignupConfig.SignupType.EMAIL -> "Type:Standard|UserID:$userID"
            SignupConfig.SignupType.FACEBOOK_PARTIAL, SignupConfig.SignupType.FACEBOOK_ALL -> "Type:Facebook|UserID:$userID"
        }

        sendHit(tracker, "User", "Login", eventMessage)
    }

    fun trackCartErrorsDisplayed(context: Context, errorText: String, storeId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        // The label is the error text, then "|store-" and the ID.
        sendHit(tracker, "Cart", "Cart Errors Displayed", errorText + "|store-" + storeId)
    }

    fun trackStoreMinimumBlockage(context: Context, storeId: Int, storeMinimum: Double, storeSubtotal: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        // Store 3 with minimum 25.0 and subtotal "$18.00" gives
        // "Store:3|StoreMinimum:25.0|CurrentStoreSubtotal:$18.00".
        val label = ("Store:" + storeId + "|StoreMinimum:" + storeMinimum
                + "|CurrentStoreSubtotal:" + storeSubtotal)
        sendHit(tracker, "Cart", "Store Minimum Blockage Alert", label)
    }

    fun trackCartServiceAlert(context: Context, alertMessage: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        sendHit(tracker, "Cart", "Service Alert", alertMessage)
    }

    /**
     * This overload sends a labelled event with no products, though its "ecommerce" category still
     * makes sendHit add a roll-up without products to the event stream.
     */
    fun trackAddToCart(context: Context, screenName: String, catalogItemIdFromPdp: String, cartItem: CartItem, fulfillment: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // "Source:ATC" and "Addons:" are joined with no separator, so PDP item 42 starts the label
        // with "Source:ATCAddons:42".
        val label = ("Source:ATC" + "Addons:" + catalogItemIdFromPdp
                + "|CatalogItem:" + cartItem.catalogItemId
                + "|Variant:" + cartItem.variantId
                + "|Store:" + cartItem.storeId
                + "|Price:" + cartItem.unitPriceRaw
                + "|Fulfillment:" + fulfillment
                + "|Quantity:" + cartItem.quantity)

        sendHit(tracker, "ecommerce", "addToCart", label)
    }

    fun trackCartQuantityChanged(context: Context, catalogItemId: Int, variantId: Int, storeId: Int, initialQuantity: Int, newQuantity: Int, increased: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = ("CatalogItem:" + catalogItemId
                + "|Variant:" + variantId
                + "|Store:" + storeId
                + "|OldQuantity:" + initialQuantity
                + "|NewQuantity:" + newQuantity)
        // The action follows the increased flag, not a comparison of the two quantities.
        sendHit(tracker, "Cart", if (increased) "Quantity(Incremented)" else "Quantity(Decremented)", label)
    }

    fun trackCartItemRemoved(context: Context, catalogItemId: Int, variantId: Int, storeId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId"
        sendHit(tracker, "Cart", "Item Removed", label)
    }

    fun trackOrderHistoryOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Order History")
    }

    fun trackCardRemovalTriggered(context: Context, userId: Int, cardId: Int, addressId: Int ) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        // The label reads like "UserID:7|CardID:2|AddressID:9"; the CVV events further down use
        // the same form.
        val label = ("UserID:" + userId
                + "|CardID:" + cardId
                + "|AddressID:" + addressId)
        sendHit(tracker, "CVV Verification", "Card Removal Triggered", label)
    }

    fun trackPaymentMethodsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Payment Methods")
    }

    fun trackPrivacyPolicyOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Privacy Policy")
    }

    fun trackTermsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Terms and Service")
    }

    fun trackReferFriendOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Refer a Friend")
    }

    fun trackMyReviewsOpened(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Account My Reviews")
    }

    fun trackAuthenticatedHomeOrderSummary(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Authenticated Home")
        sendHit(tracker, "Navigation", "Authenticated Home", "Order Summary")
    }

    fun trackCategoryLabelSelected(context: Context, label: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Categories")
        sendHit(tracker, "Navigation", "Categories", label)
    }

    fun trackCategoryBrowsed(context: Context, category: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Categories")
        sendHit(tracker, "Navigation", "Categories", "Browse-$category")
    }

    fun trackBrowseCategoryLink(context: Context, screenName: String, originId: Int?, destCatID: String, destCatName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Origin IDs 2, 3 and 4 are named Beer, Wine and Liquor; any other ID, null included, is
        // "Extras", while the raw ID, possibly "null", is still written as OrigCatID.
        val originType = when (originId) {
            2 -> "Beer"
            3 -> "Wine"
            4 -> "Liquor"
            else -> "Extras"
        }
        val label = ("OrigCatID:" + originId
                + "|OrigCatName:" + originType
                + "|DestCatID:" + destCatID
                + "|DestCatName:" + destCatName)
        sendHit(tracker, "Navigation", "Browse Category Link", label)
    }

    fun trackAdvertisingIdDimensions(context: Context, advertisingId: String?) {
        // Skipped for a null or empty ID. The same ID fills dimensions 8 and 12 on an interaction
        // hit with no category or action, and nothing reaches the event stream.
        if (Tools.notEmpty(advertisingId)) {
            applyEventDimensions(getTracker(context)!!, HitBuilders.EventBuilder()
                    .setCustomDimension(8, advertisingId)
                    .setCustomDimension(12, advertisingId).setNonInteraction(false)
            )
        }
    }

    fun trackCategorySelected(context: Context, categoryName: String) {
        // Delegates to AnalyticsHelper with the authenticated or unauthenticated home screen name.
        AnalyticsHelper.gaBrowseCategory(context, getHomeScreenName(), categoryName)
    }

    fun trackCartProceedToCheckout(context: Context, giftingEnabled: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        val label = if (giftingEnabled) "GiftInfo" else "CheckoutActivity"
        // This event is flagged non-interaction, unlike the other events in this object, which use
        // the default of sendHit.
        sendHit(tracker, "Navigation", "Cart-Proceed to Checkout", label, nonInteraction = true)
    }

    fun trackGoToCart(context: Context, screenName: String, itemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // The label names the item that was added, e.g. "ItemATCed:42".
        sendHit(tracker, "ATC Addons", "Go to Cart", "ItemATCed:$itemId")
    }

    fun trackBackNavigation(context: Context, to: String, from: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(from)
        // Going from "Cart" to "Home" sends action "Cart-Back" and label "Home", with "Cart" as
        // the screen.
        sendHit(tracker, "Navigation", "$from-Back", to)
    }

    fun trackProductReviewDisplayNameRevisited(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Display Name Revisited", "CatalogItemID:$catalogItemId|Rating:$reviewRating")
    }

    fun trackProductReviewCompositionCanceled(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Canceled", "CatalogItemID:$catalogItemId|Rating:$reviewRating")
    }

    fun trackProductReviewCompleted(context: Context, screenName: String, catalogItemId: Int, reviewRating: Int, composition: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Completed", "CatalogItemID:$catalogItemId|Rating:$reviewRating|Composition:$composition")
    }

    fun trackStoreOrderReviewStarted(context: Context, screenName: String, storeOrderId: Int, selectedRating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId|Rating:$selectedRating"
        sendHit(tracker, "Order / Product Review", "Store Order Review Composition Started", label)
    }

    fun trackStoreOrderReviewExited(context: Context, screenName: String, storeOrderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:" + storeOrderId
        sendHit(tracker, "Order / Product Review", "Store Order Review Exited", label)
    }

    fun trackStoreOrderReviewSkipped(context: Context, screenName: String, storeOrderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId"
        sendHit(tracker, "Order / Product Review", "Store Order Review Skipped", label)
    }

    fun trackStoreOrderReviewRatingSelected(context: Context, screenName: String, storeOrderId: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "StoreOrderID:$storeOrderId|Rating:$rating"
        sendHit(tracker, "Order / Product Review", "Store Order Review Rating Selected", label)
    }

    fun trackNpsRatingSkipped(screenName: String) {
        // Event stream only, built positionally with the screen, store snapshot and cart; the
        // label is null.
        val timestamp = formatTimestamp()
        sendEvent(EventStreamEvent(
                "event", timestamp, "Order / Product Review", "NPS Rating Skipped",
                null, null, null, screenName, null, null, null, buildYourStore(),
                buildCartContents(), null))
    }

    fun trackStoresAndFulfillment(context: Context, stores: List<String>, fulfillmentOptions: List<String>) {
        val tracker = getTracker(context)
        // Lists are pipe-joined, e.g. ["3","8"] becomes "3|8"; the stores go into both dimensions
        // 3 and 5 and the fulfillment options into 6, on a bare GA event with no event-stream
        // copy.
        val storesString = TextUtils.join("|", stores)
        val fulfillmentString = TextUtils.join("|", fulfillmentOptions)

        applyEventDimensions(tracker!!, HitBuilders.EventBuilder()
                .setCustomDimension(3, storesString)
                .setCustomDimension(5, storesString)
                .setCustomDimension(6, fulfillmentString)
        )
    }

    fun trackOrderEditSupportContacted(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // The order-edit events share category "Order Confirmation" and a label that starts with
        // "orderId: " and uses " | " between parts.
        sendHit(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Closed | Contact Support Clicked")
    }

    fun trackOrderEditModalOpened(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendHit(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Opened")
    }

    fun trackOrderEditModalDismissed(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendHit(tracker, "Order Confirmation", "Order Edited Post-checkout - Address Line 1 Modal",
                "orderId: $orderId | Modal Closed | No Thanks clicked")
    }

    fun trackOrderEditAddressEditing(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendHit(tracker, "Order Confirmation", "Order Edited Post-checkout - Address",
                "orderId: $orderId | Editing Opened")
    }

    fun trackOrderEditAddressOpened(context: Context, orderId: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendHit(tracker, "Order Confirmation", "Order Edited Post-checkout - Address",
                "orderId: $orderId | Editing Opened")
    }

    fun trackViewOrder(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendHit(tracker, "Navigation", "Order History", "View Order")
    }

    fun trackReorder(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendHit(tracker, "Navigation", "Order History", "Reorder")
    }

    fun trackStoreOrderDetailsBack(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendHit(tracker, "Navigation", "Store Order Details-Back", "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun trackOrderEditSuccess(context: Context, orderId: Int, firstNameChange: Boolean, lastNameChange: Boolean, address2Change: Boolean, phoneChange: Boolean, instructionsChange: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // Each change flag is written as true or false, e.g. "orderId: 12 | firstNameChanged: true
        // | lastNameChanged: false | …".
        sendHit(
            tracker, "Order Confirmation", "Order Edited Post-checkout - success",
            "orderId: $orderId | " +
            "firstNameChanged: $firstNameChange | " +
            "lastNameChanged: $lastNameChange | " +
            "address2Changed: $address2Change | " +
            "phoneChanged: $phoneChange | " +
            "deliveryNotesChanged: $instructionsChange"
        )
    }

    fun trackOrderEditError(context: Context, orderId: Int, errorReason: String?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order Summary")
        // A null reason is written as an empty string after "errorReason: ".
        sendHit(
            tracker, "Order Confirmation", "Order Edited Post-checkout - Error",
            "orderId: $orderId | " +
            "errorReason: ${errorReason ?: ""}"
        )
    }

    fun trackOrderHistoryFilter(context: Context, filter: Int) {
        var tag = ""
        // 0, 1 and 2 map to All, Active and Completed; any other value leaves the tag empty,
        // giving "Filter:".
        when (filter) {
            0 -> tag = "All"
            1 -> tag = "Active"
            2 -> tag = "Completed"
        }
        val tracker = getTracker(context)!!
        tracker.setScreenName("Order History")
        sendHit(tracker, "Navigation", "Order History", "Filter:$tag")
    }

    fun trackEditAddress(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendHit(tracker, "Navigation", "Address Book", "Edit Address")
    }

    fun trackNewAddress(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendHit(tracker, "Navigation", "Address Book", "New Address")
    }

    fun trackAddressSaveOrCancel(context: Context, newAddressOrEdit: Boolean, saveOrCancel: Boolean) {
        val tracker = getTracker(context)!!
        // Both flags shape the names, e.g. a new address that is canceled gives screen "New
        // Address" and action "New Address-Cancel".
        tracker.setScreenName(if (newAddressOrEdit) "New Address" else "Edit Address")
        sendHit(
            tracker,
            "Navigation",
            "${if (newAddressOrEdit) "New" else "Edit"} Address-${if (saveOrCancel) "Save" else "Cancel"}"
        )
    }

    fun trackSavedAddressDeleted(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Edit Address")
        sendHit(tracker, "Address", "Saved Address Deleted")
    }

    fun trackAddressBookBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Address Book")
        sendHit(tracker, "Navigation", "Address Book-Back")
    }

    fun trackEditAddressDelete(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Edit Address")
        sendHit(tracker, "Navigation", "Edit Address-Delete")
    }

    fun trackSpecialOrderInstructionsSaved(context: Context, notes: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        // The instruction text itself is sent as the label.
        sendHit(tracker, "Checkout", "Special Order Instructions Saved", notes)
    }

    fun trackSpecialOrderInstructionsBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        sendHit(tracker, "Navigation", "Special Order Instructions-Back", "Checkout Review Order")
    }

    fun trackAcknowledgmentsBuild(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Acknowledgments")
        sendHit(tracker, "Easter Eggs", "Acknowledgments-Build", "Ballmer Peak")
    }

    fun trackDealsLabel(context: Context, label: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Deals")
        sendHit(tracker, "Navigation", "Deals", label)
    }

    fun trackDealsBrowse(context: Context, deal: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Deals")
        sendHit(tracker, "Navigation", "Deals", "Browse-$deal")
    }

    // The screen name doubles as the event action
    fun trackScreenNavigation(context: Context, screenName: String, label: String?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Navigation", screenName, label)
    }

    fun trackSignupAddressUnserviceable(context: Context, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Account", "User Signup Failure", "Address Unserviceable")
    }

    fun trackPromoCodeSubmitted(context: Context, promoCode: String, applied: Boolean, errorMessage: String, value: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        // Applied codes give "SAVE10|Applied"; rejected ones add the error, "SAVE10|Not
        // Applied|<message>". The value becomes the event value and the hit is non-interaction.
        sendHit(tracker, "Checkout", "Promo Code Submitted", "$promoCode|${if (applied) "Applied" else "Not Applied|$errorMessage"}", value.toLong(), nonInteraction = true)
    }

    // Product reviews
    fun trackProductReviewStarted(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Started", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewExited(context: Context, screenName: String, catalogItemID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Exited", "CatalogItemID:$catalogItemID")
    }

    fun trackProductReviewRatingSelected(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Rating Selected", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewNameSaved(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Display Name Saved", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewSaved(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Saved", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackProductReviewSkipped(context: Context, screenName: String, catalogItemID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Skipped", "CatalogItemID:$catalogItemID")
    }

    fun trackProductReviewRevisited(context: Context, screenName: String, catalogItemID: Int, rating: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "Order / Product Review", "Product Review Composition Revisited", "CatalogItemID:$catalogItemID|Rating:$rating")
    }

    fun trackVariantUpsellEligible(context: Context, screenName: String, storeID: Int, itemIDATCed: Int, upsellItemID: Int, priceDifference: Long) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // The label reads like "StoreId:3|ItemIDATCed:10|UpsellItemID:11|PriceDifference:2".
        sendHit(tracker, "Product", "Variant Upsell Eligible", "StoreId:$storeID|ItemIDATCed:$itemIDATCed|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference")
    }

    // Store / Catalog item impressions
    fun trackCatalogProducts(context: Context, items: List<CatalogItem>, productList: String, screenName: String, forCart: Boolean) {
        // Always page 1, so positions run from 0 in list order; forCart selects item IDs for the
        // event-stream IDs, and nulls are filtered before trackImpressions.
        val impressions = buildCatalogProducts(items, 1, forCart)
        trackImpressions(context, impressions.first.filterNotNull(), impressions.second.filterNotNullTo(ArrayList()), screenName, productList)
    }

    // Order item impressions
    fun trackOrderProductList(context: Context, items: List<OrderItem>, productList: String, screenName: String) {
        // Order items get no positions; nulls are filtered the same way.
        val impressions = buildOrderProducts(items)
        trackImpressions(context, impressions.first.filterNotNull(), impressions.second.filterNotNullTo(ArrayList()), screenName, productList)
    }

    fun trackCvvVerificationSuccess(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendHit(tracker, "CVV Verification", "CVV Verification Success", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    fun trackCvvVerificationFail(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendHit(tracker, "CVV Verification", "CVV Verification Fail", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    fun trackCvvPromptTriggered(context: Context, userID: Int, cardID: Int, addressID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout")
        sendHit(tracker, "CVV Verification", "CVV Verification Prompt Triggered", "UserID:$userID|CardID:$cardID|AddressID:$addressID")
    }

    fun trackVariantUpsellShown(context: Context, storeID: Int, currentItemID: Int, upsellItemID: Int, priceDifference: Long, shown: Boolean, excluded: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        // Not-shown events add a reason to the label: "too many items" when excluded, otherwise
        // "split cart".
        sendHit(
            tracker,
            "Cart",
            if (shown) "Variant Upsell Shown"
            else "Variant Upsell Not Shown",
            if (shown) "StoreId:$storeID|CurrentItemID:$currentItemID|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference"
            else "StoreId:$storeID|CurrentItemID:$currentItemID|UpsellItemID:$upsellItemID|PriceDifference:$priceDifference${if (excluded) "|NotShownReason:too many items" else "|NotShownReason:split cart"}"
        )
    }

    fun trackVariantUpsellResult(context: Context, storeID: Int, currentItemID: Int, upsellItemID: Int, priceDifference: Long, accepted: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cart")
        // Accepted events label the IDs Old and new, reverted ones RevertedTo and Upsold; both
        // keep the price difference.
        sendHit(
            tracker,
            "Cart",
            if (accepted) "Variant Upsell Accepted"
            else "Variant Upsell Reverted",
            if (accepted) "StoreId:$storeID|OldItemID:$currentItemID|newItemID:$upsellItemID|PriceDifference:$priceDifference"
            else "StoreId:$storeID|RevertedToItemID:$currentItemID|UpsoldItemID:$upsellItemID|PriceDifference:$priceDifference"
        )
    }

    fun trackAddonsPdpLink(context: Context, screenName: String, itemId: String, itemSelected: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "ATC Addons", "Addons Screen PDP Link", "ItemATCed:$itemId | ItemTappedOn:$itemSelected")
    }

    fun trackAddonsDismissed(context: Context, screenName: String, itemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, "ATC Addons", "Addons Screen Dismissed", "ItemATCed:$itemId")
    }

    fun trackAddonsCarousel(context: Context, screenName: String, itemShown: Boolean, catalogItems: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // The label lists the add-on catalog IDs comma-joined, e.g. "AddonItemsAvailable:10,11";
        // an empty list gives "AddonItemsAvailable:".
        sendHit(tracker, "Cart", "Addons Carousel ${if (itemShown) "Shown" else "Not Shown"}", "AddonItemsAvailable:${catalogItems.joinToString(",") { "${it.catalogItemId}" }}")
    }

    fun trackTakeoverSeen(screenName: String, takeoverBanner: Banner) {
        // Event stream only, labeled with the banner's tracking title, which may be null.
        sendEvent(
            EventStreamEvent(
                action = "Takeover Animation Seen",
                timestamp = formatTimestamp(),
                category = "Supplier",
                label = takeoverBanner.trackingTitle,
                screenName = screenName,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun trackNpsResponse(screenName: String, rating: Int, comment: String?) {
        // The rating goes both into the label and, with the optional comment, into the NPS
        // response object.
        sendEvent(
            EventStreamEvent(
                action = "NPS Rating Completed",
                timestamp = formatTimestamp(),
                category = "Order / Product Review",
                label = "NPS:$rating",
                screenName = screenName,
                eventstreamEcommerce = EventStreamEcommerce(
                    nps = EventStreamEcommerce.NpsResponse(rating, comment)
                ),
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun resetZendeskIdentity() {
        // Replaces any identity with a blank anonymous one, but only once the Zendesk SDK is
        // initialised; otherwise only a debug line is logged.
        if (Zendesk.INSTANCE.isInitialized) {
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun syncZendeskIdentity(loggedInUser: User?) {
        // Runs only with an initialised SDK and a user. The identity is replaced when none is set,
        // when its name or email is empty, or when either differs from the user's full name and
        // email; a matching identity is kept.
        if (Zendesk.INSTANCE.isInitialized && loggedInUser != null) {
            val identity = Zendesk.INSTANCE.identity as AnonymousIdentity?
            if (identity == null || !Tools.notEmpty(identity.name) || !Tools.notEmpty(identity.email) || identity.name != loggedInUser.getFirstAndLastName() || identity.email != loggedInUser.email) {
                Log.d(TAG, "ZD ID no match")
                Zendesk.INSTANCE.setIdentity(
                    AnonymousIdentity.Builder()
                        .withNameIdentifier(loggedInUser.getFirstAndLastName())
                        .withEmailIdentifier(loggedInUser.email)
                        .build()
                )
            } else {
                Log.d(TAG, "ZD ID match")
            }
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun triggerOrderSurveys(order: Order) {
        // Returns at once when the app does not use Survicate; otherwise Survicate is initialised
        // on each call before events are invoked.
        if (!App.getInstance().usesSurvicate()) return

        Survicate.init(App.getInstance())
        // The placed-order event has its own try, so its failure is recorded to Crashlytics and
        // the category events still run.
        try {
            Survicate.invokeEvent(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER)
        } catch (ex: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        // Check what type of items are in the order.
        // The order of the counters are Beer, Wine, and Liquor
        val itemTypes = intArrayOf(0, 0, 0)
        // Counts items per top category 2, 3 and 4 into slots 0, 1 and 2; other categories and a
        // null item list count nothing.
        order.orderItems?.forEach {
            when (it.getTopCategory()) {
                2 -> itemTypes[0]++
                3 -> itemTypes[1]++
                4 -> itemTypes[2]++
            }
        }

        // Each category event fires once however many items match; an exception inside this block
        // stops the remaining ones and is recorded.
        try {
            if (itemTypes[0] > 0) {
                Survicate.invokeEvent(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_BEER)
            }
            if (itemTypes[1] > 0) {
                Survicate.invokeEvent(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_WINE)
            }
            if (itemTypes[2] > 0) {
                Survicate.invokeEvent(AnalyticsTools.SURVICATE_EVENT_PLACED_ORDER_LIQUOR)
            }
        } catch (ex: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Tracks the purchase of each store order of an order
     *
     * @param context
     * @param order
     */
    fun trackPurchase(context: Context, order: Order) {
        // One GA purchase hit and one event-stream event per store order, each listing only that
        // store order's items.
        val t = getTracker(context)
        order.storeOrders?.forEach {
            // store must be non-null for each store order. The transaction ID is the store order
            // ID as text, with revenue, tax and shipping from the raw amounts and checkout step 5.
            val action = ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId("${it.storeOrderId}")
                .setTransactionAffiliation(it.store!!.name)
                .setTransactionRevenue(it.currentOrderTotalRaw)
                .setTransactionTax(it.billingTaxRaw)
                .setTransactionShipping(it.deliveryFeeRaw)
                .setCheckoutStep(5)
            // The event-stream action repeats the ID, store name and amounts, without the coupon
            // or checkout step.
            val action2 = EventStreamProductAction(
                "${it.storeOrderId}",
                it.store!!.name,
                it.currentOrderTotalRaw,
                it.billingTaxRaw,
                it.deliveryFeeRaw
            )
            // The coupon is set only when the order has a redemption code, and it is the order's
            // code on every store order.
            if (order.promoCode?.redemptionCode != null) {
                action.setTransactionCouponCode(order.promoCode!!.redemptionCode)
            }
            val productList = ArrayList<Product?>()
            val productList2 = ArrayList<EventStreamProduct?>()
            val orderItems = it.orderItems
            if (orderItems != null) {
                orderItems.forEach {
                    // Dollar signs and commas are stripped, e.g. "$1,234.50" becomes 1234.5; a
                    // missing or unparseable price throws here, since nothing in this method
                    // catches it.
                    val price = it.unitPrice!!.replace("\\$".toRegex(), "")
                        .replace(",".toRegex(), "").toDouble()
                    val itemId = "${it.catalogItemId}"
                    val categoryPath = Tools.getCategoryPathString(it.categoryPath)

                    // First badge label, or "No Badge" when missing or empty.
                    var badge: String? = it.badges?.firstOrNull()?.label
                    if (badge.isNullOrEmpty()) {
                        badge = "No Badge"
                    }

                    val product = Product()
                        .setId(itemId)
                        .setName(it.name)
                        .setBrand(it.brandName)
                        .setCategory(categoryPath)
                        .setPrice(price)
                        .setVariant(it.shortDescription)
                        .setQuantity(it.quantity)
                        .setCustomDimension(7, badge)

                    val product2 = EventStreamProduct(
                        itemId,
                        it.name,
                        it.brandName,
                        categoryPath,
                        it.shortDescription,
                        price.toString(),
                        badge,
                        it.quantity,
                        null,
                        false
                    )

                    productList.add(product)
                    productList2.add(product2)
                }

                // Send transaction
                t!!.setScreenName("transaction")
                // The send sits inside the null check, so a store order with no item list sends
                // nothing; the screen is fixed to "transaction".
                sendHit(
                    t,
                    "ecommerce",
                    "purchase",
                    null,
                    null,
                    productList,
                    action,
                    action2,
                    productList2,
                    null,
                    false
                )
            }
        }


    }


    /*
 *  Tracks call to store text in order summary
 * @param context
 * @param storeOrdID
 */
    fun trackOrderSummaryCall(context: Context, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        // The label is "Call Store|StoreOrderID:" plus the ID, under action "Order Summary".
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Call Store" + "|StoreOrderID:$storeOrdID"
        )
    }

    /*
 *  Tracks saved address selected action
 * @param context
 */
    fun trackSavedAddressSelected(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        sendHit(
            t,
            "Address", "Saved Address Selected"
        )
    }

    /*
 *  Tracks ETAs impressions
 * @param context
 * @param screen   - the screen name from which the detail has been shown
 * @param storeIds - the list of ids of stores showing eta info
 */
    fun trackEtaImpressions(context: Context, screen: String, storeIds: List<String>) {
        val t = getTracker(context)!!
        t.setScreenName(screen)

        // Each ID becomes its own section, e.g. ["3","8"] gives "StoreID:3|StoreID:8", and the
        // action is the screen name plus " detailImpression".
        val labelStr = storeIds.joinToString("|") { id -> "StoreID:$id" }

        sendHit(
            t,
            "ETAs", "$screen detailImpression",
            labelStr
        )
    }

    /*
 * Track order summary cancel/reschedule
 * @param context
 * @param orderID
 * @param storeOrderID
 */
    fun trackCancelRescheduleNavigation(context: Context, orderID: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Store Order Cancel/Reschedule" + "|OrderID:$orderID|StoreOrderID:$storeOrderID"
        )
    }

    /*
 *  Tracks the campaign parameters of a url
 * @param context
 * @param url
 */
    fun trackCampaignUrl(context: Context, url: String) {
        val t = getTracker(context)!!
        t.setScreenName("campaign")

        // GA reads the campaign parameters from the URL; the hit has no category or action and
        // goes only to GA, through the shared dimensions.
        val builder: HitBuilders.EventBuilder = HitBuilders.EventBuilder()
            .setCampaignParamsFromUrl(url)
            .setNonInteraction(false)
        applyEventDimensions(t, builder)
    }

    /*
 * Tracks event when user clicks the cancel/apply button on address dropdown
 * @param context
 * @param isApply - boolean
 */
    fun trackAddressDropdownAction(context: Context, isApply: Boolean) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")
        sendHit(
            t, "Navigation", "Address Dropdown-" + (if (isApply)
                "Apply"
            else
                "Cancel")
        )
    }

    fun trackProductFavorite(context: Context, contentType: UITools.Content, catalogItemId: Int, isFavorited: Boolean) {
        val t = getTracker(context)!!
        // Screen and list names both come from UITools for the content type; the label reads like
        // "Location:<list>|CatalogItem:42".
        t.setScreenName(UITools.getScreenName(contentType))
        sendHit(
            t, "Favorites", "Product" + " " +
                    (if (isFavorited) "Favorited" else "Unfavorited"),
            "Location" + ":" + UITools.getProductListName(contentType) + "|CatalogItem:" +  catalogItemId
        )
    }

    fun trackReferAFriend(context: Context, orderId: Int, userId: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(t, "Navigation", "Order Summary", "Refer A Friend" + "|OrderID:$orderId|UserID:$userId")
    }

    fun trackNewAddressSelected(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        sendHit(
            t,
            "Navigation",
            "Address Dropdown",
            "New Address"
        )
    }

    fun trackInitialSatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        // The answer flag picks "Happy" or "Unhappy"; the store order ID is written under the
        // OrderID key.
        sendHit(
            t,
            "App Review",
            "Initial Satisfaction Question Answered",
            "Response:" + (if (answer) "Happy" else "Unhappy") + "|OrderID:$storeOrdID"
        )
    }

    fun trackOrderShare(context: Context, storeOrdID: Int, platform: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t, "Social Media",
            "Order Summary",
            "OrderID:$storeOrdID|Platform:$platform"
        )
    }

    fun trackReferralLinkShared(context: Context, appUsedToShare: String, screenName: String) {
        val t = getTracker(context)!!
        t.setScreenName(screenName)

        sendHit(
            t, "Social Media",
            "Refer A Friend Link Shared",
            "Platform" + ":$appUsedToShare"
        )
    }

    fun trackAutocompleteImpression(index: Int, fragment: String, searchResult: SearchResultsModel) {
        // Only the chosen suggestion is converted, at its index, into the impression.
        val items =
            EventStreamEcommerce.convertCompleteSuggestionFromSearchResult(searchResult, index)

        val impression = EventStreamEcommerce.AutocompleteImpression(
            1, fragment, items
        )

        // Index 2, fragment "ab" and URL "/p/1" give "Position:2-|-Fragment:ab-|-URL:/p/1".
        val eventLabel = "Position:$index-" +
                "|-Fragment:$fragment-" +
                "|-URL:${searchResult.click_url}"

        sendEvent(
            EventStreamEvent(
                label = eventLabel,
                category = "Search",
                action = "Autocomplete",
                timestamp = formatTimestamp(),
                cartContents = buildCartContents(),
                eventstreamEcommerce = EventStreamEcommerce(
                    searchAutocompleteImpression = impression
                )
            )
        )
    }

    fun trackAddressDropdownChange(context: Context, previousPosition: Int, newPosition: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Address Dropdown")

        // A previous position of -1 is tracked as "0"
        sendHit(
            t, "Store", "Address Dropdown Screen Change",
            "${if(previousPosition == -1) 0 else previousPosition} to $newPosition"
        )
    }

    fun trackSecondaryDissatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t,
            "App Review",
            "Secondary Dissatisfaction Question Answered",
            "Response:" + (if (answer) "Accept Help" else "Decline Help") + "|OrderID:$storeOrdID"
        )
    }

    fun trackZendeskTicket(context: Context, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Zendesk Ticket System" + "|OrderID:$storeOrdID"
        )
    }

    fun trackBannerClick(screenName: String, placement: String, banner: Banner) {
        // The sponsored-click check runs before the event is built, so it happens even when
        // sendEvent drops the event.
        banner.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")

        // The user counts as "new" when nobody is logged in and "returning" otherwise, whatever
        // their order history.
        val customerType = if (App.getInstance().currentUser == null) "new" else "returning"
        var advertisedDrinkType = ""

        // Categories 2 to 5 name the drink type; any other value leaves it empty.
        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        // The details go in the banner's click slot; the dismiss and impression methods send the
        // same fields in their own slots.
        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                click = EventStreamAdvertising.RealtimeBannerImpression(
                    bannerName = trackingTitle,
                    clickUrl = urlType,
                    placement = placement,
                    platformName = "App",
                    userType = customerType,
                    searchCategoryBasis = advertisedDrinkType
                )
            )
        )

        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                screenName = screenName,
                category = "Supplier",
                action = "Banner Click",
                eventstreamAdvertising = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun trackAddressEdited(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Edit Address")

        sendHit(
            t, "Address", "Saved Address Edited"
        )
    }

    fun trackSecondarySatisfaction(context: Context, answer: Boolean, storeOrdID: Int) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")

        sendHit(
            t,
            "App Review",
            "Secondary Satisfaction Question Answered",
            "Response:" + (if (answer) "Give Review" else "Withhold Review") + "|OrderID:$storeOrdID"
        )
    }

    /*
 *  Track store order details in order summary
 * @param context
 * @param orderId
 * @param storeOrderID
 */
    fun trackStoreOrderDetails(context: Context, orderId: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Store Order Details" + "|OrderID:$orderId|StoreOrderID:$storeOrderID"
        )
    }

    fun trackReferAFriendBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Refer A Friend")
        sendHit(t, "Navigation", "Refer A Friend-Back")
    }

    fun trackBannerDismiss(screenName: String, placement: String, banner: Banner) {
        // Same mapping as trackBannerClick, with the details in the dismiss slot and the action
        // "Banner Dismiss".
        banner.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")

        val customerType = if (App.getInstance().currentUser == null) "new" else "returning"
        var advertisedDrinkType = ""

        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                dismiss = EventStreamAdvertising.RealtimeBannerImpression(
                    bannerName = trackingTitle,
                    clickUrl = urlType,
                    placement = placement,
                    platformName = "App",
                    userType = customerType,
                    searchCategoryBasis = advertisedDrinkType
                )
            )
        )

        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                screenName = screenName,
                category = "Supplier",
                action = "Banner Dismiss",
                eventstreamAdvertising = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )
    }

    fun trackNewAddressEntry(context: Context, isValid: Boolean, address: Address?) {
        val t = getTracker(context)!!
        t.setScreenName("New Address")
        val addressLabel = if (isValid) "Serviceable" else "Not Serviceable"
        // With a null address each part is written as "null", e.g. "Serviceable|null|null|null".
        val label = "$addressLabel|${address?.formattedFullAddress}|${address?.latitude}|${address?.longitude}"
        sendHit(t, "Address", "New Address Entry", label)
    }

    fun trackCheckoutReviewBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Checkout Review Order")
        var action = "Checkout Review Order"
        // Gift carts prefix "Gifting ", giving "Gifting Checkout Review Order-Back"; others send
        // "Checkout Review Order-Back".
        if (App.getInstance().getCart().isAGift())
            action = "Gifting $action"

        action += "-Back"

        sendHit(t, "Navigation", action, "Cart")
    }

    fun trackShippingTrackingNumbers(context: Context, orderID: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            "Order Summary",
            "Shipping Store Order Tracking Numbers" + "|OrderID:$orderID|StoreOrderID:$storeOrderID"
        )
    }
    fun trackRescheduleDateBrowse(context: Context, storeOrderID: String, date: String) {
        val t = getTracker(context)!!
        t.setScreenName("Cancel/Reschedule")
        sendHit(
            t,
            "Store Order Cancel/Reschedule",
            "Reschedule Date Browse", "StoreOrderID:$storeOrderID|DeliveryDate:$date"
        )
    }
    fun createRandomId(numberOfCharacters: Int) : String {
        // The current time in milliseconds, a dot, then the requested number of random
        // alphanumeric characters, e.g. 4 gives "<millis>.<4 chars>".
        return (System.currentTimeMillis().toString() + ".") + Tools.randomAlphaNumeric(numberOfCharacters)
    }

    fun trackBannerImpression(screenName: String, placement: String, banner: Banner) {
        // Runs the banner's sponsored-impression check first, then fills the realImpression slot
        // with the same fields a click sends.
        banner.checkForSponsoredImpression()

        val timestamp = formatTimestamp()
        val trackingTitle = banner.trackingTitle ?: ""
        val urlType = (banner.clickUrl ?: "")
        val customerType = if (App.getInstance().currentUser == null) "new" else "returning"
        var advertisedDrinkType = ""

        when (banner.category) {
            2 -> advertisedDrinkType = "beer"
            3 -> advertisedDrinkType = "wine"
            4 -> advertisedDrinkType = "liquor"
            5 -> advertisedDrinkType = "extras"
        }

        val data = EventStreamAdvertising(
            EventStreamAdvertising.Banner(
                realImpression = EventStreamAdvertising.RealtimeBannerImpression(
                    bannerName = trackingTitle,
                    clickUrl = urlType,
                    placement = placement,
                    platformName = "App",
                    userType = customerType,
                    searchCategoryBasis = advertisedDrinkType
                )
            )
        )

        sendEvent(
            EventStreamEvent(
                timestamp = timestamp,
                screenName = screenName,
                category = "Supplier",
                action = "Banner Real Impression",
                eventstreamAdvertising = data,
                yourStore = buildYourStore(),
                cartContents = buildCartContents()
            )
        )

    }
    fun trackOrderSummaryBack(context: Context, destinationScreen: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(t, "Navigation", "Order Summary-Back", destinationScreen)
    }

    fun trackStoreOrderContentsBack(context: Context) {
        val t = getTracker(context)!!
        t.setScreenName("Store Order Full Contents")
        sendHit(
            t,
            "Navigation",
            "Store Order Full Contents-Back",
            "Checkout Review Order"
        )
    }

    fun trackStoreOrderShipping(context: Context, action: String, trackingUrl: String, storeOrderID: String) {
        val t = getTracker(context)!!
        t.setScreenName("Order Summary")
        sendHit(
            t,
            "Navigation",
            action,
            "Track Shipping Store Order" + "|StoreOrderID:$storeOrderID|TrackingURL:$trackingUrl"
        )
    }

    // ======================== Orders/Purchase ========================

    fun trackCheckoutStarted(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        // The 4 is the event value, which sendHit puts both in the event-stream model and on the
        // GA hit.
        sendHit(tracker, "ecommerce", "checkout", "Review", 4)
    }

    fun trackCheckoutPayment(context: Context, isGiftCheckout: Boolean) {
        val tracker = getTracker(context)!!
        // checkoutPaymentLabel supplies both the screen name and the label; the event value here
        // is 3.
        tracker.setScreenName(checkoutPaymentLabel(isGiftCheckout))

        val label = checkoutPaymentLabel(isGiftCheckout)
        sendHit(tracker, "ecommerce", "checkout", label, 3)
    }

    fun trackPlaceOrder(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        sendHit(tracker, "Navigation", "Checkout Review Order-Place Order", "Order Summary")
    }

    fun trackOrderPurchase(context: Context, order: Order) {
        // Badges cached on the cart are copied onto the order items before anything is reported.
        order.updateOrderItemsWithCachedBadges(App.instance.cart.cachedBadges)

        val user = App.instance.currentUser
        // The email is lower-cased and MD5 hashed; it is "" without a user or email, and only
        // added when a user exists.
        val emailHash = user?.email?.lowercase()?.let { hashMd5(it) } ?: ""
        // Only an explicit true counts, so a missing user is "Returning" with first_time_buyer
        // "0".
        val isFirstTimeBuyer = user?.isFirstTimeBuyer() == true
        val firstTimeBuyerString = if (isFirstTimeBuyer) "1" else "0"
        val customerStatus = if (isFirstTimeBuyer) "New" else "Returning"

        // PURCHASE is always logged, with one content item per order item, identified by catalog
        // item ID and priced in the order's currency.
        createBranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
            .addCustomDataProperty("screen_name", "OrderReview")
            .setTransactionID("${order.orderId}")
            .setRevenue(OrderTools.formatPriceToDouble(order.getCurrentOrderTotal()))
            .setCoupon(order.promoCode?.redemptionCode)
            .setCurrency(getCurrency(order.currencyCode))
            .addCustomDataProperty("promo_code_discount", order.promoCodeDiscount)
            .addCustomDataProperty("first_time_buyer", firstTimeBuyerString)
            .addCustomDataProperty("customerStatus", customerStatus)
            .also { if (user != null) it.addCustomDataProperty("emailHash", emailHash) }
            .also { event ->
                order.orderItems?.forEach { item ->
                    event.addContentItems(
                        BranchUniversalObject().setCanonicalIdentifier("${item.catalogItemId}")
                            .setContentMetadata(
                                ContentMetadata()
                                    .setProductName(item.name)
                                    .setQuantity(item.quantity.toDouble())
                                    .setPrice(item.unitPriceRaw, getCurrency(order.currencyCode))
                                    .addCustomMetadata("item_id", "${item.itemId}")
                            )
                    )
                }
            }
            .logEvent(context)

        // New buyers also get ACHIEVE_LEVEL carrying the same items and amounts.
        if (customerStatus == "New") {
            createBranchEvent(BRANCH_STANDARD_EVENT.ACHIEVE_LEVEL)
                .addCustomDataProperty("screen_name", "OrderReview")
                .setTransactionID("${order.orderId}")
                .setRevenue(OrderTools.formatPriceToDouble(order.getCurrentOrderTotal()))
                .setCoupon(order.promoCode?.redemptionCode)
                .addCustomDataProperty("promo_code_discount", order.promoCodeDiscount)
                .addCustomDataProperty("first_time_buyer", firstTimeBuyerString)
                .addCustomDataProperty("customerStatus", customerStatus)
                .also { if (user != null) it.addCustomDataProperty("emailHash", emailHash) }
                .also { event ->
                    order.orderItems?.forEach { item ->
                        event.addContentItems(
                            BranchUniversalObject().setCanonicalIdentifier("${item.catalogItemId}")
                                .setContentMetadata(
                                    ContentMetadata()
                                        .setProductName(item.name)
                                        .setQuantity(item.quantity.toDouble())
                                        .setPrice(item.unitPriceRaw, getCurrency(order.currencyCode))
                                        .addCustomMetadata("item_id", "${item.itemId}")
                                )
                        )
                    }
                }
                .logEvent(context)
        }

        // Then one custom ITEM_PURCHASE per order item, each repeating the order-level revenue and
        // coupon.
        order.orderItems?.forEach { orderItem ->
            val brandName = orderItem.brandName
            val supplierBrand = brandName ?: ""
            // Line total, e.g. 2 × 9.99 = 19.98, sent as text in the item JSON with eight other
            // fields; null fields in the templates are written as "null".
            val itemPrice = orderItem.quantity * orderItem.unitPriceRaw
            createCustomBranchEvent("ITEM_PURCHASE")
                .addCustomDataProperty("screen_name", "OrderReview")
                .setTransactionID("${order.orderId}")
                .setRevenue(OrderTools.formatPriceToDouble(order.getCurrentOrderTotal()))
                .setCoupon(order.promoCode?.redemptionCode)
                .setCustomerEventAlias(supplierBrand)
                .addCustomDataProperty("event_alias", supplierBrand)
                .addCustomDataProperty("promo_code_discount", order.promoCodeDiscount)
                .addCustomDataProperty("first_time_buyer", firstTimeBuyerString)
                .addCustomDataProperty("customerStatus", customerStatus)
                .addCustomDataProperty("item", GsonInstrumentation.toJson(Gson(), BranchTools.ItemPurchaseObject(
                    "${orderItem.quantity}",
                    "${orderItem.unitPriceRaw}",
                    "$itemPrice",
                    "${orderItem.brandName}",
                    "${orderItem.brandId}",
                    "${orderItem.productName}",
                    "${orderItem.catalogItemId}",
                    "${orderItem.name}",
                    "${orderItem.variantId}"
                )))
                .also { if (user != null) it.addCustomDataProperty("emailHash", emailHash) }
                .logEvent(context)
        }
    }

    // ======================== Registration/Account ========================

    fun trackRegistrationComplete(context: Context, screenName: String) {
        createBranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
            .apply {
                // emailHash is added only for a logged-in user and is "" when that user has no
                // email.
                val user = App.instance.currentUser
                if (user != null) {
                    var emailHash = ""
                    user.email?.lowercase()?.let { emailHash = hashMd5(it) }
                    addCustomDataProperty("emailHash", emailHash)
                }
            }
            .addCustomDataProperty("screen_name", screenName)
            .logEvent(context)
    }

    // ======================== Search/Navigation ========================

    fun trackSearchNavigation(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")

        sendHit(tracker, "Navigation", "Search", "Barcode Scanner")
    }

    // ======================== Product Interaction ========================

    fun trackProductImpressions(
        context: Context,
        catalogItemId: String,
        variantId: String,
        timing: String,
        impressions: List<StoreSummary>,
        screenName: String
    ) {
        // Item "1", variant "2", timing "A" and one store give
        // "CI1-MI2-D-A|S5-R4.5-P9.99-M20-F3.99-EL30-EH45-ED30-45 Min"; each store adds its own
        // section.
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        val labelBuilder = StringBuilder()

        labelBuilder.append("CI").append(catalogItemId)
        labelBuilder.append("-MI").append(variantId)
        labelBuilder.append("-").append("D")
        labelBuilder.append("-").append(timing)
        for (impression in impressions) {
            labelBuilder.append("|S").append(impression.storeId)
            labelBuilder.append("-R").append(impression.rating)
            labelBuilder.append("-P").append(impression.price)
            labelBuilder.append("-M").append(impression.min)
            // The fee and ETA parts are added only when timing is "A".
            if ("D" == "D" && timing == "A") {
                labelBuilder.append("-F").append(impression.fee)
                if (impression.etaModel != null) {
                    labelBuilder.append("-EL").append(impression.etaModel?.low)
                    labelBuilder.append("-EH").append(impression.etaModel?.high)
                    labelBuilder.append("-ED").append(impression.etaModel?.display)
                } else {
                    // Without an ETA model the parts are written as "-EL0-EH0-ED60 Min".
                    labelBuilder.append("-EL").append("0")
                    labelBuilder.append("-EH").append("0")
                    labelBuilder.append("-ED").append("60 Min")
                }
            }
        }

        // Category "ecommerce" with no products gives the event stream a roll-up without products.
        sendHit(tracker, "ecommerce", "detailImpression", labelBuilder.toString())
    }

    fun trackProductFavorite(context: Context, favorited: Boolean, catalogItemId: String, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // The action wraps the state in the screen name, e.g. "PDP(Favorited)", and the location
        // in the label is always PDP.
        sendHit(
            tracker,
            "Product",
            "$screenName(${if (favorited) "Favorited" else "Unfavorited"})",
            "Location:PDP|CatalogItem:$catalogItemId"
        )
    }

    fun trackQuantitySelected(
        context: Context,
        catalogItemId: String,
        variantId: String,
        storeId: String,
        oldQuantity: String,
        newQuantity: String,
        screenName: String
    ) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // Quantities arrive as text and are written unchanged, e.g.
        // "…|OldQuantity:1|NewQuantity:2".
        sendHit(
            tracker,
            "Product",
            "Quantity Selected",
            "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId|OldQuantity:$oldQuantity|NewQuantity:$newQuantity"
        )
    }

    fun trackFullDescriptionRead(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        sendHit(tracker, "PDP", "Read Full Description", "CatalogItemID:$catalogItemId")
    }

    fun trackAllAttributesView(context: Context, screenName: String, catalogItemId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        sendHit(tracker, "PDP", "Show All Product Attributes", "CatalogItemID:$catalogItemId")
    }

    // ======================== Store Orders ========================

    fun trackActiveOrderHomepage(context: Context, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Authenticated Home")
        // The label reads like "Zendesk Ticket System|OrderID:55".
        sendHit(tracker, "Navigation", "Homepage-Active Order", "Zendesk Ticket System|OrderID:$storeOrderID")
    }

    // ======================== Class Actions ========================

    fun trackClassActionBannerImpression(screenName: String) {
        // Event stream only; the store-snapshot position is null here and only the cart snapshot
        // is attached, as in the click and close events below.
        sendEvent(EventStreamEvent(
            "event",
            formatTimestamp(),
            "Class Action Banner",
            "Banner Impression",
            null,
            null,
            null,
            screenName,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    fun trackClassActionBannerClick(screenName: String) {
        sendEvent(EventStreamEvent(
            "event",
            formatTimestamp(),
            "Class Action Banner",
            "Banner Click",
            null,
            null,
            null,
            screenName,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    fun trackClassActionBannerClose(screenName: String) {
        sendEvent(EventStreamEvent(
            "event",
            formatTimestamp(),
            "Class Action Banner",
            "Banner Close",
            null,
            null,
            null,
            screenName,
            null,
            null,
            null,
            null,
            buildCartContents()
        ))
    }

    // ======================== Navigation ========================

    fun trackBarcodeScannerBack(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")
        sendHit(tracker, "Navigation", "Barcode Scanner-Back", "Search")
    }

    fun trackCheckoutScheduling(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        val label: String
        // The gift flag sets both values: gift carts send action "Gifting Checkout Review Order"
        // with label "Gifting Checkout Scheduling"; others "Checkout Review Order" with "Delivery
        // Scheduling".
        val nonGiftingLabel = if (App.instance.cart.isAGift) {
            label = "Gifting Checkout Scheduling"
            "Gifting Checkout Review Order"
        } else {
            label = "Delivery Scheduling"
            "Checkout Review Order"
        }
        sendHit(tracker, "Navigation", nonGiftingLabel, label)
    }

    // ======================== Barcode Scanner ========================

    fun trackBarcodeNoMatch(context: Context, upc: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")

        // The label is "No Match|UPC:" followed by the scanned code.
        val label = "No Match|UPC:$upc"
        sendHit(tracker, "Search", "Barcode Scanned", label)
    }

    fun trackBarcodeScanMatch(context: Context, available: Boolean, catalogItemID: Int, upc: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Barcode Scanner")

        // An available match for item 42 gives "Available Match|CatalogItemID:42|UPC:<code>".
        val label = "${if (available) "Available" else "Unavailable"} Match|" +
                "CatalogItemID:$catalogItemID" +
                "|UPC:$upc"

        sendHit(tracker, "Search", "Barcode Scanned", label)
    }

    // ======================== Checkout ========================

    fun trackCheckoutBillingBack(context: Context, destination: String, isGiftingCheckout: Boolean) {
        val tracker = getTracker(context)!!
        // The screen name comes from checkoutPaymentLabel; the destination is the label.
        tracker.setScreenName(checkoutPaymentLabel(isGiftingCheckout))

        val label = destination
        sendHit(tracker, "Navigation", "Checkout Billing-Back", label)
    }

    fun trackCheckoutBillingContinue(context: Context, isGiftingCheckout: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(checkoutPaymentLabel(isGiftingCheckout))

        val label = "Cart Finalize"
        sendHit(tracker, "Navigation", "Checkout Billing-Continue", label)
    }

    fun trackStoreOrderContents(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        sendHit(tracker, "Navigation", "Checkout Review Order", "Store Order Full Contents")
    }

    fun trackCheckoutBilling(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        sendHit(tracker, "Navigation", "Checkout Review Order", "Checkout Billing")
    }

    fun trackSpecialInstructionsView(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        sendHit(tracker, "Navigation", "Checkout Review Order", "Special Order Instructions")
    }

    fun trackGiftingCheckoutReview(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Gifting Checkout Review Order")

        sendHit(tracker, "Navigation", "Gifting Checkout Review Order", "Gifting Checkout Details")
    }

    // ======================== Order / Product Review ========================

    fun trackOrderProductReviewStarted(context: Context, screenName: String, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        sendHit(tracker, "Order / Product Review", "Order / Product Review Flow Started", "OrderID:$storeOrderID")
    }

    fun trackOrderProductReviewCompleted(context: Context, screenName: String, storeOrderID: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        sendHit(tracker, "Order / Product Review", "Order / Product Review Flow Completed", "OrderID:$storeOrderID")
    }

    fun trackRescheduleTimeBrowse(context: Context, storeOrderID: String, date: String, timeWindow: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")

        sendHit(tracker, "Store Order Cancel/Reschedule", "Reschedule Time Browse",
            "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$timeWindow")
    }

    fun trackStoreOrderReschedule(context: Context, storeOrderID: String, date: String, time: String, status: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")

        sendHit(tracker, "Store Order Cancel/Reschedule", "Store Order Reschedule $status",
            "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$time")
    }

    // ======================== Iterable ========================

    fun trackIterableTriggered(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        // Category and action come from the payload; the action gains " Triggered", " Accepted" or
        // " Declined".
        sendHit(tracker, payload.eventCategory, payload.eventAction + " Triggered", "OrderID:${payload.orderId}")
    }

    fun trackIterableAccepted(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)

        sendHit(tracker, payload.eventCategory, payload.eventAction + " Accepted", "OrderID:${payload.orderId}")
    }

    fun trackIterableDeclined(context: Context, screenName: String, payload: IterableTools.IterablePayload) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(tracker, payload.eventCategory, payload.eventAction + " Declined", "OrderID:${payload.orderId}")
    }

    // ======================== Helpers ========================

    /**
     * Creates a Branch standard event tagged with the client's IP address.
     */
    fun createBranchEvent(event: BRANCH_STANDARD_EVENT): BranchEvent =
        BranchEvent(event).addCustomDataProperty("IPV4", App.instance.togglesModel.clientIpAddress)

    /**
     * Creates a Branch custom event tagged with the client's IP address.
     */
    fun createCustomBranchEvent(event: String): BranchEvent =
        BranchEvent(event).addCustomDataProperty("IPV4", App.instance.togglesModel.clientIpAddress)

    /**
     * Generate MD5 Hash of Email
     */
    fun hashMd5(input: String): String {
        // Hashes the string's UTF-8 bytes. BigInteger with signum 1 reads the 16-byte digest as
        // positive, and toString(16) drops leading zeros, so padStart restores them: a digest
        // starting with byte 0x0a prints 31 digits until padded to 32.
        val md = MessageDigest.getInstance("MD5")
        val hash = BigInteger(1, md.digest(input.toByteArray()))
        return hash.toString(16).padStart(32, '0')
    }

    /**
     * NAV and CATEGORY_BROWSE hold the same text, and many methods above use the literal
     * "Navigation" directly, so changing one of these constants does not rename every navigation
     * event.
     */
    private const val NAV = "Navigation"
    private const val CATEGORY_BROWSE = "Navigation"
    private const val CATEGORY_MODAL = "Modals"
    private const val CATEGORY_CHECKOUT = "Checkout"

    fun trackPromoCodeRemoved(context: Context, promo: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        // The code is labeled "PromoCode:" plus the code under the checkout category.
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Promo Code Removed",
            "PromoCode:$promo"
        )
    }

    fun trackAddOnsShown(context: Context, currentScreenName: String, isShown: Boolean, catalogItemId: String, addOnItems: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(currentScreenName)
        // Shown state picks the action; the label reads like
        // "ItemATCed:42|AddonItemsAvailable:10,11".
        sendHit(
            tracker,
            "ATC Addons",
            "Action Screen ${if (isShown) "Shown" else "Not Shown"}",
            "ItemATCed:$catalogItemId|AddonItemsAvailable:${addOnItems.joinToString(",", transform = { it.catalogItemId.toString() })}"
        )
    }

    fun trackDeliveryDateBrowse(context: Context, dateString: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        // The braces and "Date " are literal, and the label ends with a pipe.
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Delivery Date Browse",
            "DeliveryDate:{Date $dateString}|"
        )
    }

    fun trackDeliveryTimeBrowse(context: Context, dateString: String, timeString: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Delivery Time Browse",
            "DeliveryDate:{Date $dateString}|DeliveryTime:{$timeString}"
        )
    }

    fun trackDeliveryScheduled(context: Context, dateString: String, time: String,  gifting: Boolean, giftType: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        var dataString = "DeliveryDate:{Date $dateString}|DeliveryTime:{$time}"
        var eventString = "Delivery Scheduled"
        // Gifting prefixes the action and puts the gift type first, e.g.
        // "GiftType:<type>|DeliveryDate:{Date <date>}|DeliveryTime:{<time>}".
        if (gifting){
            eventString = "Gifting $eventString"
            dataString = "GiftType:$giftType|$dataString"
        }
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            eventString,
            dataString
        )
    }

    fun trackGiftingCheckout(context: Context, giftType: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Gifting Checkout",
            "GiftTypeElection:$giftType"
        )
    }

    fun trackDeliverySchedulingBack(context: Context, name: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        // For gift carts the action is "Gifting Checkout Scheduling-Back", built from the checkout
        // constant; otherwise "Delivery Scheduling-Back".
        sendHit(
            tracker,
            NAV,
            "${if (App.instance.cart.isAGift) "Gifting $CATEGORY_CHECKOUT Scheduling" else "Delivery Scheduling"}-Back",
            name
        )
    }

    fun trackTipChanged(context: Context, selection: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        // The label reads like "Tip Selected:{15%}"; custom tips use "{Custom}" with the amount.
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Tip Changed",
            "Tip Selected:{$selection}"
        )
    }

    fun trackCustomTipChanged(context: Context, amount: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Tip Changed",
            "Tip Selected:{Custom}|CustomAmount:{$amount}"
        )
    }

    fun trackSplitCartDisplayed(context: Context, catalogItemId: String, desiredStoreId: String, currentStoreIds: List<String>, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Each current store ID is followed by a pipe, e.g. item 9, desired store 3 and stores
        // ["1","2"] give "CatalogItem:9,DesiredStore:3,CurrentStores:1|2|"; an empty list ends at
        // "CurrentStores:". Accepted and declined build the same text.
        var description = "CatalogItem:$catalogItemId,DesiredStore:$desiredStoreId,CurrentStores:"
        currentStoreIds.forEach { description += "$it|" }
        sendHit(
            tracker,
            CATEGORY_MODAL,
            "Split Cart - Displayed",
            description
        )
    }

    fun trackSplitCartAccepted(context: Context, catalogItemId: String, desiredStoreId: String, currentStoreIds: List<String>, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        var description = "CatalogItem:$catalogItemId,DesiredStore:$desiredStoreId,CurrentStores:"
        currentStoreIds.forEach { description += "$it|" }
        sendHit(
            tracker,
            CATEGORY_MODAL,
            "Split Cart - Accepted",
            description
        )
    }

    fun trackSplitCartDeclined(context: Context, catalogItemId: String, desiredStoreId: String, currentStoreIds: List<String>, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        var description = "CatalogItem:$catalogItemId,DesiredStore:$desiredStoreId,CurrentStores:"
        currentStoreIds.forEach { description += "$it|" }
        sendHit(
            tracker,
            CATEGORY_MODAL,
            "Split Cart - Declined",
            description
        )
    }

    fun trackFooterNavigation(context: Context, selection: String, currentScreen: String) {
        // set screen & send event
        val tracker = getTracker(context)!!
        tracker.setScreenName(currentScreen)
        // The action is "Footer-" plus the current screen, with the selection as label.
        sendHit(
            tracker,
            NAV,
            "Footer-$currentScreen",
            selection
        )
    }

    fun trackFavoritesSortApplied(context: Context, sortOption: Int) {
        // send event
        val tracker = getTracker(context)!!
        tracker.setScreenName("Favorites")
        // Options 0 and 1 have names; any other option sends an empty label.
        val value = when(sortOption){
            0 -> "Default"
            1 -> "Name: A-Z"
            else -> ""
        }
        sendHit(
            tracker,
            "Favorites",
            "Sort Applied",
            value
        )
    }

    fun trackCategoriesNavigation(context: Context, currentScreen: String, selection: String) {
        // set screen
        val tracker = getTracker(context)!!
        tracker.setScreenName(currentScreen)
        // The action is "<screen>-Categories" and the label "Browse-<selection>".
        sendHit(
            tracker,
            NAV,
            "$currentScreen-Categories",
            "Browse-$selection"
        )
    }

    fun trackCheckoutNavigation(context: Context) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")

        val name: String
        val eventValue: String
        // The gift flag picks both the action and the label, prefixing each with "Gifting ".
        if (App.instance.cart.isAGift) {
            name = "Gifting Checkout Review Order"
            eventValue = "Gifting Checkout Address"
        } else {
            name = "Checkout Review Order"
            eventValue = "Checkout Address"
        }

        sendHit(
            tracker,
            CATEGORY_BROWSE,
            name,
            eventValue
        )
    }

    fun trackRecentSearchClick(context: Context, recentSearch: RecentSearch) {
        // set screen & send event
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")
        // The product ID is the facet intent's value parsed from the click URL, or the URL itself
        // when none is found; the query is the product name.
        val intent = CatalogTools.getFacetIntentFromPath(recentSearch.clickUrl)
        val product = Product()
            .setId(intent?.value ?: recentSearch.clickUrl)
            .setName(recentSearch.query)
        val action = ProductAction(ProductAction.ACTION_CLICK)
            .setProductActionList("Recent Searches Product Autocomplete")
        // Sent as a GA screen view with a click action on the recent-searches list; no
        // event-stream event is built.
        val event = HitBuilders.ScreenViewBuilder()
            .addProduct(product)
            .setProductAction(action)
        applyScreenDimensions(tracker, event)
    }

    fun trackScreenView(context: Context, screenName: String) {
        // Event-stream screen view first, then the GA screen name is set and an empty screen-view
        // hit with the shared dimensions is sent.
        setCurrentScreen(screenName)
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        applyScreenDimensions(tracker, HitBuilders.ScreenViewBuilder())
    }

    /**
     * Event stream only, one event for the whole order rather than one per store order.
     */
    fun trackPurchase(screenName: String, order: Order) {
        // Build purchase payload
        val isSticky = StoreToggle.ops.cartMatchesSelection()
        // Same sticky-store rule as sendHit: IDs only when the cart matches the selection.
        val stickyStoreIds = if (isSticky) StoreToggle.ops.stickyStoreIds() else null

        val timestamp = formatTimestamp()
        // A missing order ID is sent as -1.
        val transactionId = order.orderId ?: -1
        val isGift = order.isGift
        val buyer = order.buyer
        // First order only when a buyer exists and has zero completed orders; a missing buyer
        // counts as not first.
        val isFirstOrder = buyer?.numCompletedOrders == 0
        // Each amount is converted with OrderTools.formatPriceToDouble before going into the
        // purchase.
        val subtotalAmount = OrderTools.formatPriceToDouble(order.itemSubtotal)
        val shippingAmount = OrderTools.formatPriceToDouble(order.deliveryFee)
        val tipAmount = OrderTools.formatPriceToDouble(order.tip)
        val taxAmount = OrderTools.formatPriceToDouble(order.tax)
        val promoCodeDiscountAmount = OrderTools.formatPriceToDouble(order.promoCodeDiscount)
        val totalTransactionAmount = OrderTools.formatPriceToDouble(order.getCurrentOrderTotal())
        val promoCodeRedemptionCode = order.promoCode?.redemptionCode

        val purchaseStoreOrders = EventStreamEcommerce.getOrderPurchaseStoreOrders(order)
        val purchase = EventStreamEcommerce.Purchase(
            transactionId,
            isGift,
            isFirstOrder,
            subtotalAmount,
            shippingAmount,
            tipAmount,
            taxAmount,
            promoCodeDiscountAmount,
            totalTransactionAmount,
            promoCodeRedemptionCode,
            purchaseStoreOrders
        )

        val ecommerce = EventStreamEcommerce(
            purchase = purchase,
            yourStoreActive = isSticky,
            yourStoreIDs = stickyStoreIds
        )

        // The purchase is named through productAction, while product clicks use action.
        val event = EventStreamEvent(
            category = "ecommerce",
            screenName = screenName,
            eventstreamEcommerce = ecommerce,
            yourStore = buildYourStore(),
            cartContents = buildCartContents(),
            timestamp = timestamp,
            productAction = "purchase",
        )
        sendEvent(event)
    }

    fun trackProductClick(
        screen: String,
        list: String,
        viewType: ViewType,
        catalogItem: CatalogItem,
        position: Int,
        liquorLimit: Int,
        query: String?,
        queryIdx: Int? = null,
        isMultiproductImpression: Boolean = false,
        variantImpressions: LinkedHashMap<String, String>? = null
    ) {
        // The sponsored-click check runs first, before the event is built or dropped by sendEvent.
        catalogItem.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        // Nullable item fields fall back to empty strings, the master item ID to 0, and the badge
        // to the first label or "".
        val product = listOf(
            EventStreamEcommerce.RealtimeProduct(
                brand = catalogItem.brandName.orEmpty(),
                category = Tools.getCategoryPathString(catalogItem.categoryPath),
                badge = catalogItem.badges?.firstOrNull()?.label.orEmpty(),
                catalogItemId = catalogItem.catalogItemId,
                masterItemId = catalogItem.displayVariant?.variantId ?: 0,
                fulfillment = catalogItem.availabilityBitmask,
                isDeal = catalogItem.isDeal,
                isSponsored = catalogItem.isSponsored,
                name = catalogItem.name.orEmpty(),
                position = position,
                price = catalogItem.displayPrice.orEmpty()
            )
        )
        // The click is reported as a one-product impression: the list's own position comes from
        // liquorLimit, while the item's place in the list travels in the product's position field.
        val impressions = listOf(
            EventStreamEcommerce.RealtimeProductImpression(
                listQuery = query.orEmpty(),
                listId = queryIdx,
                listName = list,
                listPosition = liquorLimit,
                listType = viewType.label,
                trackingVersion = 1,
                addressPresent = true,
                quickAtcAvailable = isMultiproductImpression,
                products = product
            )
        )
        // variantImpressions goes out as optimizerMetadata alongside the click.
        val ecommerce = EventStreamEcommerce(
            click = impressions,
            optimizerMetadata = variantImpressions
        )

        val event = EventStreamEvent(
            category = "ecommerce",
            screenName = screen,
            eventstreamEcommerce = ecommerce,
            yourStore = buildYourStore(),
            cartContents = buildCartContents(),
            timestamp = timestamp,
            action = "click"
        )
        sendEvent(event)
    }

    fun trackAddOnsTimeout(context: Context, name: String, catalogItemIdATCed: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(name)
        sendHit(
            tracker,
            "ATC Addons",
            "Addons Network Call Timeout",
            "ItemATCed:$catalogItemIdATCed"
        )
    }

    fun trackFeaturedProductDisplayed(context: Context, screenName: String, brandId: Int, id: Int, inStock: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(
            tracker,
            "Brand Page",
            "Featured Product Displayed ${if (inStock) "Available" else "Unavailable"}",
            "BrandID:$brandId|CatalogItemID:$id"
        )
    }

    fun trackFeaturedProductClickthrough(context: Context, screenName: String, brandId: Int, id: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(
            tracker,
            "Brand Page",
            "Featured Product Clickthrough",
            "BrandID:$brandId|CatalogItemID:$id"
        )
    }

    fun trackVideoClicked(context: Context, screenName: String, brandId: Int, videoId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(
            tracker,
            "Brand Page",
            "Video Clicked",
            "BrandID:$brandId|Video:$videoId"
        )
    }

    fun trackRecipeToggle(context: Context, screenName: String, isExpanding: Boolean, brandId: Int, recipe: BrandContent.Recipe) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(
            tracker,
            "Brand Page",
            "Recipe ${if (isExpanding) "Expanded" else "Collapsed"}",
            "BrandID:$brandId|RecipeName:${recipe.name}"
        )
    }

    fun trackSubstitutionPreferenceSelected(context: Context, substitutionPreference: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendHit(
            tracker,
            CATEGORY_CHECKOUT,
            "Substitution Preference Selected",
            substitutionPreference
        )
    }

    fun trackTimingSelected(context: Context, catalogItemId: String, masterItemId: String, timing: String, currentScreen: String) {
        val context2 = getTracker(context)!!
        context2.setScreenName(currentScreen)
        sendHit(
            context2,
            "Product",
            "Timing Selected",
            "CatalogItem:$catalogItemId|Variant:$masterItemId|Timing:$timing"
        )
    }

    fun trackRecommendationsCarousel(context: Context, isShown: Boolean, catalogItemId: String, screenName: String, recommendations: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        sendHit(
            tracker,
            "Product",
            "Recommendations Carousel ${if (isShown) "Shown" else "Not Shown"}",
            "CatalogItem:$catalogItemId|RecsReturned:${recommendations.joinToString(",", transform = { it.catalogItemId.toString() })}"
        )
    }

    fun TrackFacebookPurchase(context: Context, order: Order) {
        // facebook ops
        val logger = AppEventsLogger.newLogger(context)

        //We construct the params Bundle for optional purchase parameters for logging purchase events
        val params = Bundle()
        // The order total goes in twice: as text in _valueToSum and as the BigDecimal amount of
        // logPurchase.
        params.putString(
            "_valueToSum",
            OrderTools.formatPriceToDouble(order.getCurrentOrderTotal()).toString()
        )
        // The currency is the CurrencyType name, which logPurchase also receives as a
        // java.util.Currency.
        params.putString(
            "fb_currency",
            getCurrency(order.currencyCode).name
        )

        params.putString("fb_content_type", "product")
        val gson = Gson()
        // One content object per order item with variant, quantity, unit price and store; no items
        // give "[]".
        val contentIds: MutableList<BranchTools.FbContentObject> = mutableListOf()
        val orderItems = order.orderItems
        if (orderItems != null) {
            for (orderItem: OrderItem in orderItems) {
                contentIds.add(
                    BranchTools.FbContentObject(
                        orderItem.variantId.toString(),
                        orderItem.quantity,
                        orderItem.unitPriceRaw,
                        orderItem.storeId.toString()
                    )
                )
            }
        }
        // Pass the content objects as JSON
        params.putString("fb_content", GsonInstrumentation.toJson(gson, contentIds))
        // Log a purchase with the logger
        logger.logPurchase(
            BigDecimal.valueOf(
                OrderTools.formatPriceToDouble(order.getCurrentOrderTotal())
            ), Currency.getInstance(getCurrency(order.currencyCode).name), params
        )
    }

    @JvmStatic
    fun trackScreenView(context: Context, screenName: String, referrer: String?) {
        // Forwards referrer as trackScreen's third argument, which reaches the Branch screen view
        // as its country code; no catalog item is given, so no category properties are sent.
        trackScreen(context, screenName, referrer)
    }

    // --- Account ---

    fun trackAccountDetails(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Account Details")
    }

    fun trackAddressBook(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Address Book")
    }

    fun trackContactCs(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendHit(tracker, "Navigation", "Account", "Contact CS")
    }

    // --- Search ---

    fun trackSearch(context: Context, query: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Search")
        sendHit(tracker, "Search", "Free Text", query)
    }

    // --- Header ---

    fun trackHeaderAddressDropdown(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        sendHit(tracker, "Navigation", "Header-$screenName", "Address Dropdown")
    }

    fun trackHeaderCart(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        sendHit(tracker, "Navigation", "Header-$screenName", "Cart")
    }

    // --- Last Call ---

    internal fun trackLastCallDismissed(context: Context, screen: LastCall.Screen) {
        val tracker = getTracker(context)!!
        // No screen name is set, so the event reports whatever screen the tracker last had; only
        // PDP is named, every other screen reads "Cart".
        val screenStr = if (screen == LastCall.Screen.PDP) "PDP" else "Cart"
        sendHit(tracker, "Last Call", "Last Call Modal Dismissed-$screenStr", "Last Call Modal")
    }

    // --- Shipping Only Modal ---

    fun trackShippingOnlyDisplayed(context: Context, address: Address) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Shipping Service Only Modal")
        // The full address text is the label, for both the displayed and the accepted or declined
        // events.
        sendHit(tracker, "Modals", "Shipping Service Only - Displayed", address.formattedFullAddress)
    }

    fun trackShippingOnlyAccepted(context: Context, address: Address, accepted: Boolean) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Shipping Service Only Modal")
        val action = if (accepted) "Accepted" else "Declined"
        sendHit(tracker, "Modals", "Shipping Service Only - $action", address.formattedFullAddress)
    }

    // --- Password ---

    fun trackChangePasswordCancel(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Change Password")
        sendHit(tracker, "Navigation", "Change Password-Cancel")
    }

    fun trackChangePasswordUpdate(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Change Password")
        sendHit(tracker, "Navigation", "Change Password-Update")
    }

    // --- Facebook Merge ---

    fun trackFacebookMergePasswordReset(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        sendHit(tracker, "Navigation", "Facebook Signup Account Merge Password Confirmation", "Password Reset")
    }

    fun trackFacebookMergeResult(context: Context, screenName: String, success: Boolean, userId: Int) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        val action = if (success) "Success" else "Failure"
        sendHit(tracker, "Account", "Facebook Signup Account Merge Password Confirmation $action", "UserID:$userId")
    }

    // --- Gifting ---

    fun trackGiftingScheduling(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Gifting Checkout Details")
        sendHit(tracker, "Navigation", "Gifting Checkout", "Gifting Checkout Scheduling")
    }

    fun trackGiftingCheckoutNavigation(context: Context, destination: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Gifting Checkout Details")
        sendHit(tracker, "Navigation", "Gifting Checkout", destination)
    }

    // --- Variant ---

    fun trackVariantSelected(context: Context, catalogItemId: String, masterItemId: String, screenName: String, imageUrl: String, isVariantImage: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // The label reads like "CatalogItem:42|Variant:7|ImageType:Variant|Image:<url>".
        sendHit(tracker, "Product", "Variant Selected",
            "CatalogItem:${catalogItemId}|Variant:${masterItemId}|ImageType:${if (isVariantImage) "Variant" else "Catalog"}|Image:$imageUrl")
    }

    // --- Filter Menu (Browse) ---

    enum class BannerAction { OPENED, DISMISSED, APPLIED, RESET }

    fun trackFilterMenu(context: Context, facets: List<Facet>, state: BannerAction, appliedFacets: List<Facet>?) {
        val tracker = getTracker(context)!!
        // The screen name is the search URL built from the current facets, as in the facet and
        // sort events below.
        tracker.setScreenName(buildSearchUrl(facets))
        // Opened keeps its past tense while the other states read "Dismiss", "Apply" and "Reset",
        // e.g. "Filter Menu Apply".
        val verb = when (state) {
            BannerAction.OPENED -> "Opened"
            BannerAction.DISMISSED -> "Dismiss"
            BannerAction.APPLIED -> "Apply"
            BannerAction.RESET -> "Reset"
        }
        // Only APPLIED with a non-empty applied list gets a facet summary as label; every other
        // case sends an empty label.
        val label = if (state == BannerAction.APPLIED && appliedFacets != null && appliedFacets.isNotEmpty()) {
            buildFacetSummary(appliedFacets)
        } else { "" }
        sendHit(tracker, "Browse", "Filter Menu $verb", label)
    }

    // --- Facet Drawer ---

    fun trackFacetDrawer(context: Context, facets: List<Facet>, isOpened: Boolean, facetGroup: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        // The facet group name is the label; the action says whether the drawer opened or closed.
        sendHit(tracker, "Browse", "Facet Drawer ${if (isOpened) "Opened" else "Closed"}", facetGroup)
    }

    // --- Facet Selected ---

    fun trackFacetSelected(context: Context, facets: List<Facet>, isSelected: Boolean, facetGroup: String, facetOption: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        // The label reads like "FacetType:Type|Facet:Red".
        sendHit(tracker, "Browse", "Facet ${if (isSelected) "Selected" else "Unselected"}",
            "FacetType:$facetGroup|Facet:$facetOption")
    }

    // --- Sort ---

    fun trackSortApplied(context: Context, facets: List<Facet>, sortName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        sendHit(tracker, "Browse", "Sort Applied", sortName)
    }

    // --- Filter Pill ---

    fun trackPillApplied(context: Context, screenName: String, pillName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        // The action is "<screen>-Filter Pill Application" and the pill name is the label.
        sendHit(tracker, "Browse", "$screenName-Filter Pill Application", pillName)
    }

    // --- Shelf ---

    fun trackShelfViewMore(context: Context, screenName: String, category: String, shelfName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        // The category is the caller's, not a fixed one; the label is "ShelfName:" plus the shelf
        // name.
        sendHit(tracker, category, "Shelf View More", "ShelfName:$shelfName")
    }

    // --- List Impression ---

    fun trackListImpression(screenName: String, position: Int, listName: String, shelfPosition: Int, catalogItems: List<CatalogItem>) {
        // Event stream only; the list impression is built by EventStreamEcommerce from the
        // positions, items and list name, with the sticky store rule from sendHit.
        val cart = StoreToggle.ops
        val match = cart.cartMatchesSelection()
        val cartStores = if (match) cart.stickyStoreIds() else null

        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            category = "ecommerce",
            screenName = screenName,
            eventstreamEcommerce = EventStreamEcommerce(
                impressions = listOf(EventStreamEcommerce.getListImpressions(position, shelfPosition, catalogItems, listName)),
                yourStoreActive = match,
                yourStoreIDs = cartStores
            ),
            yourStore = buildYourStore(),
            cartContents = buildCartContents()
        )
        sendEvent(firebaseEvent)
    }

    // ============================================================
    // Recent Search
    // ============================================================

    fun trackRecentSearchSelected(context: Context, index: Int, destinationUri: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")
        // Index and destination are joined with the recent-search delimiter.
        sendHit(tracker, "Search", "Recent Search Selected", "Index:${index}${recentSearchDelimiter}Destination:$destinationUri")
    }

    fun trackRecentSearchesDismissed(context: Context, recentSearches: List<RecentSearch>?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")
        val details = StringBuilder()
        if (recentSearches != null) {
            // URLs are joined with "-|-" and none follows the last; a null or empty list gives an
            // empty label.
            for (i in 0..recentSearches.size - 1) {
                details.append(recentSearches[i].clickUrl)
                if (i < recentSearches.size - 1) details.append(dashSeparator)
            }
        }
        sendHit(tracker, "Search", "Recent Searches Dismissed", details.toString())
    }

    // ============================================================
    // Shelf / Carousel
    // ============================================================

    fun trackShelfImpression(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int) {
        // The shelf wrappers go to trackProductImpression and trackProductClick. An unset
        // shelfPosition is 0, rank and searchTerm are null, sponsoredFlag is false and
        // customFields is null.
        trackProductImpression(screenName, listName, viewType, catalogItem, position, 0, null, null, false, null)
    }

    fun trackShelfImpressionIndexed(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int) {
        trackProductImpression(screenName, listName, viewType, catalogItem, position, shelfPosition, null, null, false, null)
    }

    fun trackShelfImpressionWithSearch(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, searchTerm: String?) {
        // The search term is passed in the listId position, which trackProductImpression sends as
        // listQuery; rank stays null.
        trackProductImpression(screenName, listName, viewType, catalogItem, position, shelfPosition, searchTerm, null, false, null)
    }

    fun trackShelfClick(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int) {
        // The shelf click wrappers reach trackProductClick with the shelf position as liquorLimit,
        // which becomes the list position.
        trackProductClick(screenName, listName, viewType, catalogItem, position, 0, null, null, false, null)
    }

    fun trackShelfClickIndexed(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, searchTerm: String?) {
        // Here the search term becomes the click's query, and the query index stays null.
        trackProductClick(screenName, listName, viewType, catalogItem, position, shelfPosition, searchTerm, null, false, null)
    }

    // ============================================================
    // Product Impression
    // ============================================================

    fun trackProductImpression(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, listId: String?, rank: Int?, sponsoredFlag: Boolean = false, customFields: LinkedHashMap<String, String>? = null) {
        // The sponsored-impression check runs before the event is built, so it happens even when
        // click stream is off and sendEvent drops the event.
        catalogItem.checkForSponsoredImpression()
        // Nullable item fields are flattened to defaults: empty strings, variantId 0, and the
        // label of the first badge or "". listId null becomes "". The tracking version is fixed at 1
        // and addressPresent at true. The sponsored parameter and the item's own isSponsored are sent as
        // separate fields.
        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            category = "ecommerce",
            action = "realImpression",
            screenName = screenName,
            eventstreamEcommerce = EventStreamEcommerce(
                optimizerMetadata = customFields,
                realImpressions = listOf(EventStreamEcommerce.RealtimeProductImpression(
                    listQuery = listId ?: "",
                    listId = rank,
                    listName = listName,
                    listPosition = shelfPosition,
                    listType = viewType.label,
                    trackingVersion = 1,
                    addressPresent = true,
                    quickAtcAvailable = sponsoredFlag,
                    products = listOf(EventStreamEcommerce.RealtimeProduct(
                        brand = catalogItem.brandName ?: "",
                        category = Tools.getCategoryPathString(catalogItem.categoryPath),
                        badge = catalogItem.badges?.firstOrNull()?.label ?: "",
                        catalogItemId = catalogItem.catalogItemId,
                        masterItemId = catalogItem.displayVariant?.variantId ?: 0,
                        fulfillment = catalogItem.availabilityBitmask,
                        isDeal = catalogItem.isDeal,
                        isSponsored = catalogItem.isSponsored,
                        name = catalogItem.name ?: "",
                        position = position,
                        price = catalogItem.displayPrice ?: ""
                    ))
                )),
            ),
            yourStore = buildYourStore(),
            cartContents = buildCartContents()
        )
        sendEvent(firebaseEvent)
    }

    // ============================================================
    // Checkout
    // ============================================================

    private fun checkoutPaymentLabel(billingCheckout: Boolean): String {
        // True gives "Checkout Billing", false "New Payment Card"; the billing and payment events
        // use it for both screen and label.
        return if (billingCheckout) "Checkout Billing" else "New Payment Card"
    }

    fun trackNoop(context: Context?, id: Int?, title: String?, subtitle: String?, url: String?, price: Double?, brand: String?, category: String?, quantity: Int?, isNew: Boolean?, isSale: Boolean?, badges: List<Badge>?) {}

    // ============================================================
    // Campaign / Acquisition Tracking
    // ============================================================

    /**
     * Track app acquisition/campaign events
     */
    fun trackCampaign(
        url: String,
        advertisingId: String?,
        campaign: String,
        term: String,
        source: String,
        medium: String,
        content: String,
        category: String,
        action: String
    ) {
        // Event stream only; the caller's category and action are used as given, the URL is the
        // label, the UTM values go into the campaign model and the advertising ID is sent in its
        // gclid field.
        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            category = category,
            action = action,
            label = url,
            campaign = EventStreamEvent.CampaignModel(
                type = "campaign",
                utm_source = source,
                utm_medium = medium,
                utm_campaign = campaign,
                utm_content = content,
                utm_term = term,
                gclid = advertisingId
            ),
            yourStore = buildYourStore(),
            cartContents = buildCartContents()
        )
        sendEvent(firebaseEvent)
    }

    // ============================================================
    // Store Order Cancellation
    // ============================================================

    fun trackStoreOrderCancel(context: Context, storeOrderID: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")
        // The label reads like "Help Center|StoreOrderID:55".
        sendHit(tracker, "Navigation", "Store Order Cancel/Reschedule", "Help Center|StoreOrderID:$storeOrderID")
    }

    fun trackStoreOrderCancelReason(context: Context, storeOrderID: String, reasonId: String, status: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")
        val details = "StoreOrderID:$storeOrderID|CancellationReason:$reasonId"
        // The status is appended to the action, and the reason ID follows "CancellationReason:" in
        // the label.
        sendHit(tracker, "Store Order Cancel/Reschedule", "Store Order Cancel $status", details)
    }

    fun trackStoreOrderCancelExpired(context: Context, storeOrderID: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")
        // Same label as the cancel event, with "Expired" in the action.
        sendHit(tracker, "Navigation", "Store Order Cancel/Reschedule Expired", "Help Center|StoreOrderID:$storeOrderID")
    }
}
