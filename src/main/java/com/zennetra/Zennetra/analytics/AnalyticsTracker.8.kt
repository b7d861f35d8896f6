package com.zennetra.Zennetra.analytics

import android.content.Context
import android.os.Bundle
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.model.RecentSearch
import com.zennetra.Zennetra.util.BranchTools
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

// Builds and sends screen-specific analytics events to Google Analytics, the event stream and Facebook.
@Instrumented
object AnalyticsTracker {

    private const val NAV = "Navigation"
    /**
     * Same value as NAV, so checkout navigation events share the "Navigation" category with
     * footer, category and back-button events.
     */
    private const val CATEGORY_BROWSE = "Navigation"
    private const val CATEGORY_MODAL = "Modals"
    private const val CATEGORY_CHECKOUT = "Checkout"

    /**
     * The label is what goes into the impression's type field.
     */
    enum class ViewType(val label: String) {
        SHELF("shelf"),
        GRID("grid")
    }

    fun trackPromoCodeRemoved(context: Context, promo: String) {
        // The !! throws NullPointerException when no tracker is available, so every Google
        // Analytics method here fails loudly instead of silently skipping the hit. The screen name
        // set on the tracker stays in place for later hits too.
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Promo Code Removed",
            "PromoCode:$promo"
        )
    }

    fun trackAddOnsShown(context: Context, currentScreenName: String, isShown: Boolean, catalogItemId: String, addOnItems: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(currentScreenName)
        trackEvent(
            tracker,
            "ATC Addons",
            "Action Screen ${if (isShown) "Shown" else "Not Shown"}",
            "ItemATCed:$catalogItemId|AddonItemsAvailable:${addOnItems.joinToString(",", transform = { it.catalogItemId.toString() })}"
        )
    }

    fun trackDeliveryDateBrowse(context: Context, dateString: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Delivery Date Browse",
            "DeliveryDate:{Date $dateString}|"
        )
    }

    fun trackDeliveryTimeBrowse(context: Context, dateString: String, timeString: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        trackEvent(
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
        // For gifts the action is prefixed and the gift type is put first, e.g. giftType "X" gives
        // "Gifting Delivery Scheduled" with "GiftType:X|DeliveryDate:{Date
        // ...}|DeliveryTime:{...}".
        if (gifting){
            eventString = "Gifting $eventString"
            dataString = "GiftType:$giftType|$dataString"
        }
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            eventString,
            dataString
        )
    }

    fun trackGiftingCheckout(context: Context, giftType: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Gifting Checkout",
            "GiftTypeElection:$giftType"
        )
    }

    fun trackDeliverySchedulingBack(context: Context, name: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Delivery Scheduling")
        // The gift flag is read from the cart at call time: "Gifting Checkout Scheduling-Back" for
        // gifts, "Delivery Scheduling-Back" otherwise. The screen name stays "Delivery Scheduling"
        // either way.
        trackEvent(
            tracker,
            NAV,
            "${if (App.instance.cart.isAGift) "Gifting $CATEGORY_CHECKOUT Scheduling" else "Delivery Scheduling"}-Back",
            name
        )
    }

    fun trackTipChanged(context: Context, selection: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Tip Changed",
            "Tip Selected:{$selection}"
        )
    }

    fun trackCustomTipChanged(context: Context, amount: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Tip Changed",
            "Tip Selected:{Custom}|CustomAmount:{$amount}"
        )
    }

    fun trackSplitCartDisplayed(context: Context, catalogItemId: String, desiredStoreId: String, currentStoreIds: List<String>, screenName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // Each store id gets a trailing "|", so ["12", "40"] gives "CurrentStores:12|40|" and an
        // empty list leaves "CurrentStores:" with nothing after it.
        var description = "CatalogItem:$catalogItemId,DesiredStore:$desiredStoreId,CurrentStores:"
        currentStoreIds.forEach { description += "$it|" }
        trackEvent(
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
        trackEvent(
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
        trackEvent(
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
        trackEvent(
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
        // Only 0 and 1 are mapped; any other option sends an empty label.
        val value = when(sortOption){
            0 -> "Default"
            1 -> "Name: A-Z"
            else -> ""
        }
        trackEvent(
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
        trackEvent(
            tracker,
            NAV,
            "$currentScreen-Categories",
            "Browse-$selection"
        )
    }

    fun trackCheckoutNavigation(context: Context) {
        val tracker = getTracker(context)!!
        // The screen name is the same for gift and regular carts; only the action and label switch
        // on the cart's gift flag.
        tracker.setScreenName("Checkout Review Order")

        val name: String
        val eventValue: String
        if (App.instance.cart.isAGift) {
            name = "Gifting Checkout Review Order"
            eventValue = "Gifting Checkout Address"
        } else {
            name = "Checkout Review Order"
            eventValue = "Checkout Address"
        }

        trackEvent(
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
        // When the click URL does not resolve to a facet intent, or the intent has no value, the
        // raw click URL becomes the product id.
        val intent = CatalogTools.getFacetIntentFromPath(recentSearch.clickUrl)
        val product = Product()
            .setId(intent?.value ?: recentSearch.clickUrl)
            .setName(recentSearch.query)
        val action = ProductAction(ProductAction.ACTION_CLICK)
            .setProductActionList("Recent Searches Product Autocomplete")
        val event = HitBuilders.ScreenViewBuilder()
            .addProduct(product)
            .setProductAction(action)
        // The product click is attached to a screen-view hit, not an event hit.
        applyScreenDimensions(tracker, event)
    }

    fun trackScreenView(context: Context, screenName: String) {
        // The current screen is recorded before the tracker lookup, so it is kept even if
        // getTracker returns null and the !! throws.
        setCurrentScreen(screenName)
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        applyScreenDimensions(tracker, HitBuilders.ScreenViewBuilder())
    }

    fun trackPurchase(screenName: String, order: Order) {
        // Build purchase payload
        val isSticky = StoreToggle.ops.cartMatchesSelection()
        val stickyStoreIds = if (isSticky) StoreToggle.ops.stickyStoreIds() else null

        val timestamp = formatTimestamp()
        // A missing order id is reported as -1 rather than dropping the purchase event.
        val transactionId = order.orderId ?: -1
        val isGift = order.isGift
        val buyer = order.buyer
        // Null-safe comparison: a missing buyer or a null completed-order count gives false, so
        // only an explicit count of zero marks the purchase as a first order.
        val isFirstOrder = buyer?.numCompletedOrders == 0
        val subtotalAmount = OrderTools.formatPriceToDouble(order.itemSubtotal)
        val shippingAmount = OrderTools.formatPriceToDouble(order.deliveryFee)
        val tipAmount = OrderTools.formatPriceToDouble(order.tip)
        val taxAmount = OrderTools.formatPriceToDouble(order.tax)
        val promoCodeDiscountAmount = OrderTools.formatPriceToDouble(order.promoCodeDiscount)
        val totalTransactionAmount = OrderTools.formatPriceToDouble(order.currentOrderTotal)
        val promoCodeRedemptionCode = order.promoCode?.redemptionCode

        // Per-store breakdown of the order, carried inside the purchase payload.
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
            yourStoreIsSticky = isSticky,
            yourStoreStickyStoreIds = stickyStoreIds
        )

        // The purchase is named through eventName, while product clicks use eventAction.
        val event = EventStreamEvent(
            topic = "ecommerce",
            currentScreenName = screenName,
            ecommerce = ecommerce,
            yourStore = buildYourStore(),
            cartContents = buildCartContents(),
            timestamp = timestamp,
            eventName = "purchase",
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
        queryIdx: Int?,
        isMultiproductImpression: Boolean,
        variantImpressions: LinkedHashMap<String, String>?
    ) {
        // Runs before the payload is built, ahead of the point where isSponsored and the other
        // item fields are read.
        catalogItem.checkForSponsoredClick()

        val timestamp = formatTimestamp()
        val product = listOf(
            EventStreamEcommerce.RealtimeProduct(
                brandName = catalogItem.brandName.orEmpty(),
                categoryPath = Tools.getCategoryPathString(catalogItem.categoryPath),
                badgeLabel = catalogItem.badges?.firstOrNull()?.label.orEmpty(),
                catalogItemId = catalogItem.catalogItemId,
                variantId = catalogItem.displayVariant?.variantId ?: 0,
                availabilityBitmask = catalogItem.availabilityBitmask,
                isDeal = catalogItem.isDeal,
                isSponsored = catalogItem.isSponsored,
                name = catalogItem.name.orEmpty(),
                position = position,
                price = catalogItem.displayPrice.orEmpty()
            )
        )
        // The click is reported as a one-product impression: the impression's own position is
        // always 1, while the item's place in the list travels in the product's position field.
        val impressions = listOf(
            EventStreamEcommerce.RealtimeProductImpression(
                categoryBase = query.orEmpty(),
                categoryTarget = queryIdx,
                currentScreenName = list,
                productListCapturePoint = liquorLimit,
                type = viewType.label,
                position = 1,
                isPartialProductListImpression = true,
                includesSponsoredProducts = isMultiproductImpression,
                products = product
            )
        )
        val ecommerce = EventStreamEcommerce(
            impressions = impressions,
            variantImpressions = variantImpressions
        )

        val event = EventStreamEvent(
            topic = "ecommerce",
            currentScreenName = screen,
            ecommerce = ecommerce,
            yourStore = buildYourStore(),
            cartContents = buildCartContents(),
            timestamp = timestamp,
            eventAction = "click"
        )
        sendEvent(event)
    }

    fun trackAddOnsTimeout(context: Context, name: String, catalogItemIdATCed: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(name)
        trackEvent(
            tracker,
            "ATC Addons",
            "Addons Network Call Timeout",
            "ItemATCed:$catalogItemIdATCed"
        )
    }

    fun trackFeaturedProductDisplayed(context: Context, screenName: String, brandId: Int, id: Int, inStock: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(
            tracker,
            "Brand Page",
            "Featured Product Displayed ${if (inStock) "Available" else "Unavailable"}",
            "BrandID:$brandId|CatalogItemID:$id"
        )
    }

    fun trackFeaturedProductClickthrough(context: Context, screenName: String, brandId: Int, id: Int) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(
            tracker,
            "Brand Page",
            "Featured Product Clickthrough",
            "BrandID:$brandId|CatalogItemID:$id"
        )
    }

    fun trackVideoClicked(context: Context, screenName: String, brandId: Int, videoId: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(
            tracker,
            "Brand Page",
            "Video Clicked",
            "BrandID:$brandId|Video:$videoId"
        )
    }

    fun trackRecipeToggle(context: Context, screenName: String, isExpanding: Boolean, brandId: Int, recipe: BrandContent.Recipe) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(
            tracker,
            "Brand Page",
            "Recipe ${if (isExpanding) "Expanded" else "Collapsed"}",
            "BrandID:$brandId|RecipeName:${recipe.name}"
        )
    }

    fun trackSubstitutionPreferenceSelected(context: Context, substitutionPreference: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        trackEvent(
            tracker,
            CATEGORY_CHECKOUT,
            "Substitution Preference Selected",
            substitutionPreference
        )
    }

    fun trackTimingSelected(context: Context, catalogItemId: String, masterItemId: String, timing: String, currentScreen: String) {
        val context2 = getTracker(context)!!
        context2.setScreenName(currentScreen)
        trackEvent(
            context2,
            "Product",
            "Timing Selected",
            "CatalogItem:$catalogItemId|Variant:$masterItemId|Timing:$timing"
        )
    }

    fun trackRecommendationsCarousel(context: Context, isShown: Boolean, catalogItemId: String, screenName: String, recommendations: List<CatalogItem>) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        trackEvent(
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
        // The order total goes in as the string form of a double, e.g. 42.5 becomes "42.5".
        params.putString(
            "_valueToSum",
            OrderTools.formatPriceToDouble(order.currentOrderTotal).toString()
        )
        params.putString(
            "fb_currency",
            getCurrency(order.currencyCode).name
        )

        params.putString("fb_content_type", "product")
        val gson = Gson()
        val contentIds: MutableList<BranchTools.FbContentObject> = mutableListOf()
        val orderItems = order.orderItems
        // A null item list still sends fb_content, as an empty JSON array.
        if (orderItems != null) {
            for (orderItem: OrderItem in orderItems) {
                // Variant and store ids are sent as strings alongside quantity and raw unit price.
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
                OrderTools.formatPriceToDouble(order.currentOrderTotal)
            ), Currency.getInstance(Locale.getDefault()), params
        )
    }
}
