package com.zennetra.Zennetra.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.FeatureFlags
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.DeliveryType
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.EventStreamProduct
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.BranchTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.Tools
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Instrumented
object AnalyticsTracker {

    private val TAG = AnalyticsTracker::class.java.name
    private var sharedTracker: Tracker? = null

    enum class FilterAction {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }

    enum class ViewType(val label: String) {
        SHELF("shelf"),
        GRID("grid")
    }

    /** Sends the add-to-cart event to GA, the event stream, Branch and Facebook. */
    @JvmStatic
    fun allAddToCart(context: Context, catalogItem: CatalogItem, cartItem: CartItem, variant: Variant,
                     availability: Availability, quantity: Int, position: Int, scheduleType: String? = null,
                     deliveryType: DeliveryType? = null, screenName: String, source: String) {
        val store = App.getInstance().getStore(availability.storeId)
        // Without a store no partner gets the add-to-cart event; the store list is recorded so the
        // missing storeId can be traced.
        if (store == null) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("allAddToCart null store for storeId " + availability.storeId
                        + " from stores " + App.getInstance().stores))
            return
        }
        val deliveryTypeInfo = store.deliveryTypeInfo
        val selectedCountryCode = App.getInstance().countryCode
        // An explicit deliveryType wins. Otherwise delivery info picks NOW or LATER by
        // availableNow, shipping-only info picks SHIP, and no info at all falls back to NOW.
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
        // Without an explicit schedule type, items that must be scheduled report "scheduled" and
        // the rest "asap".
        val schedule = scheduleType ?: if (availability.mustSchedule) "scheduled" else "asap"
        val nearbyStores = App.getInstance().nearbyStores
        // Reports "delivery" only when this store cannot ship and the nearby stores are unknown or
        // not ship-only; every other case reports "shipping".
        val fulfillmentType = if (!store.canShip && (nearbyStores == null || !OrderTools.canOnlyShip(nearbyStores))) {
            "delivery"
        } else {
            "shipping"
        }
        // This when is an expression, so it must cover every DeliveryType; adding a constant fails
        // to compile until it gets a code here.
        val deliveryCode = when (resolvedType) {
            DeliveryType.NOW -> 5
            DeliveryType.LATER -> 6
            DeliveryType.SHIP -> 18
        }
        // The event stream gets a one-based position (list index 0 is sent as 1) and, like Branch,
        // the cart item's quantity rather than the quantity argument.
        sendAddToCartEvent(screenName, source, position + 1, catalogItem, variant, availability, store, deliveryCode, cartItem.quantity)
        trackAddToCart(context, source, catalogItem, variant, availability, fulfillmentType, schedule, quantity, screenName)
        trackBranchAddToCart(context, cartItem, cartItem.quantity, availability.priceRaw ?: 0.0, selectedCountryCode)
        trackFacebookAddToCart(context, cartItem, quantity)
    }

    /** For "Push Opened" */
    @JvmStatic
    fun trackPushOpened(context: Context, clickUrl: String) {
        val tracker = getTracker(context)!!
        trackEvent(tracker, "App Push Notifications", "Push Opened", clickUrl)
    }

    /** For "Updated Token" */
    @JvmStatic
    fun trackPushTokenUpdated(context: Context, token: String) {
        val tracker = getTracker(context)!!
        trackEvent(tracker, "App Push Notifications", "Updated Token", token)
    }

    /**
     * Synchronized so concurrent first calls build one shared tracker from R.xml.global_tracker;
     * later calls reuse it.
     */
    @JvmStatic
    @Synchronized
    fun getTracker(context: Context): Tracker? {
        if (sharedTracker == null) {
            sharedTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker)
        }

        return sharedTracker
    }

    private fun formatTimestamp(): String {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        val df: SimpleDateFormat = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.toString()) // fall back to a pattern without 'X'
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        }
        return df.format(Calendar.getInstance().time)
    }

    private fun getHomeScreenName() : String {
        if (App.getInstance().isLoggedIn) {
            return "Authenticated Home"
        }
        return "Unauthenticated Home"
    }

    /** Branch add-to-cart event for a cart item. */
    private fun trackBranchAddToCart(context: Context, cartItem: CartItem, quantity: Int, price: Double, countryCode: String) {
        val brandName = cartItem.brandName ?: ""
        val event = createBranchEvent(u0.a.b.s0.a.ADD_TO_CART)
        val user = App.getInstance().user
        if (user != null) {
            // Lowercasing with Locale.ROOT gives the same hash for any letter case of one address.
            // A user without an email sends an empty hash; no user sends no emailHash at all.
            val emailHash = user.email?.toLowerCase(Locale.ROOT)?.let { hashMd5(it) } ?: ""
            event.g("emailHash", emailHash)
        }
        // The first three levels of the category path fill department, category and subcategory.
        val categories = SimpleCategory.parseCategoryPath(cartItem.categoryPath)
        // The event currency comes from the app's country and the item price currency from
        // countryCode; allAddToCart passes the app's country for both.
        event.l(getCurrency(App.getInstance().countryCode))
                .m(brandName)
                .g("event_alias", brandName)
                .g("product_id", cartItem.catalogItemId.toString())
                .g("department", categories.first)
                .g("category", categories.second)
                .g("subcategory", categories.third)
                .f(u0.a.a.a().d(cartItem.catalogItemId.toString())
                        .e(u0.a.b.s0.d().e(quantity.toDouble())
                                .c(price, getCurrency(countryCode))
                                .a("item_id", cartItem.itemId.toString())))
                .j(context)
    }

    private fun buildYourStore(): EventStreamEvent.YourStore {
        val storeSelected = StoreToggle.isStoreSelected
        return EventStreamEvent.YourStore(
            StoreToggle.viewMode,
            storeSelected,
            if (storeSelected) StoreToggle.selectedStoreName else null,
            StoreToggle.storeCount
        )
    }

    private fun sendGaEvent(tracker: Tracker, params: Map<String, String>) {
        // With analytics disabled the event is only logged, tagged with the environment name, and
        // never sent.
        if (FeatureFlags.ANALYTICS_ENABLED) {
            logGaBlock("GA EVENT FIRED", params, tracker)
            tracker.send(params)
        } else {
            Log.d(TAG, "GA EVENT BLOCKED [" + App.getInstance().environmentName + "]: " + params)
        }
    }

    /** Branch screen-view event, with the item's brand and categories when an item is given. */
    @JvmStatic
    fun trackBranchScreenView(context: Context, screenName: String, countryCode: String?, catalogItem: CatalogItem?) {
        val brandName = catalogItem?.brandName ?: ""
        val event = createNamedBranchEvent("SCREEN_VIEW")
        val user = App.getInstance().user
        if (user != null) {
            val emailHash = user.email?.toLowerCase(Locale.ROOT)?.let { hashMd5(it) } ?: ""
            event.g("emailHash", emailHash)
        }
        event.m(brandName)
                .g("event_alias", brandName)
                .g("screen_name", screenName)
                .l(getCurrency(countryCode))
        // Categories are only known from an item; brand and alias are empty strings without one.
        if (catalogItem != null) {
            val categories = SimpleCategory.parseCategoryPath(catalogItem.categoryPath)
            event.g("department", categories.first)
                    .g("category", categories.second)
                    .g("subcategory", categories.third)
        }
        event.j(context)
    }

    private fun buildCatalogProducts(catalogItems: List<CatalogItem>,
                                     pageNum: Int, isAlliance: Boolean): Pair<List<Product?>, ArrayList<EventStreamProduct?>> {
        val products = ArrayList<Product?>()
        val eventProducts = ArrayList<EventStreamProduct?>()
        val pageSize = if (pageNum == 1) {
            catalogItems.size
        } else {
            App.getInstance().toggles.catalogItemsPerPage
        }
        // Positions are zero-based across all pages. Page 1 takes its own size, so its offset is
        // always 0; later pages use the configured page size, e.g. page 3 at 20 per page starts at
        // 40.
        val positionOffset = (pageNum - 1) * pageSize
        catalogItems.forEachIndexed { i, catalogItem ->
            val prodPair = buildCatalogItemProduct(catalogItem, i + positionOffset, isAlliance)
            products.add(prodPair?.first)
            eventProducts.add(prodPair?.second)
        }
        return Pair(products, eventProducts)
    }

    private fun buildOrderProducts(orderItems: List<OrderItem>): Pair<List<Product?>, ArrayList<EventStreamProduct?>> {
        val products = ArrayList<Product?>()
        val eventProducts = ArrayList<EventStreamProduct?>()
        // Output lists stay index-aligned with the input, one entry per order item.
        orderItems.forEach { orderItem ->
            val prodPair = buildOrderItemProduct(orderItem)
            products.add(prodPair?.first)
            eventProducts.add(prodPair?.second)
        }
        return Pair(products, eventProducts)
    }

    private fun buildVariantProduct(availability: Availability, variant: Variant,
                                    catalogItem: CatalogItem?): Pair<Product, EventStreamProduct>? {
        catalogItem?.let {
            val product = Product()
                    .setId(it.catalogItemId.toString())
                    .setName(it.name)
                    .setBrand(it.brandName)
                    .setCategory(Tools.getCategoryPathString(it.categoryPath))
                    .setVariant(variant.shortDescription)
                    .setPrice(availability.priceRaw ?: 0.0)

            // Only the first badge counts; an empty list or blank label sends "No Badge" in custom
            // dimension 7 and the event stream alike.
            var badge = "No Badge"
            if (it.badges != null && it.badges!!.size > 0) {
                if (it.badges!![0].label != null && !it.badges!![0].label.isNullOrEmpty()) {
                    badge = it.badges!![0].label!!
                }
            }
            product.setCustomDimension(7, badge)

            // The price is priceRaw.toString(), so a missing price is sent as "null" here while GA
            // gets 0.0.
            val eventStreamProduct = EventStreamProduct(
                it.catalogItemId.toString(),
                it.name,
                it.brandName,
                Tools.getCategoryPathString(it.categoryPath),
                variant.shortDescription,
                availability.priceRaw.toString(),
                badge,
                null,
                sponsored = it.isSponsored
            )

            return Pair(product, eventStreamProduct)
        }
        return null
    }

    private fun buildCatalogItemProduct(catalogItem: CatalogItem?, position: Int, useItemId: Boolean): Pair<Product, EventStreamProduct>? {
        catalogItem?.let {
            var price = ""
            if (it.displayPrice != null) {
                // Strips "$" and thousands separators before parsing, e.g. "$1,299.99" becomes
                // 1299.99. A blank or unparsable price stays 0.0.
                price = it.displayPrice!!.replace("\\$".toRegex(), "")
                        .replace(",".toRegex(), "")
            }
            var priceNumber: Double? = 0.0
            if (Tools.notEmpty(price)) {
                try {
                    priceNumber = java.lang.Double.parseDouble(price)
                } catch (e: NumberFormatException) {
                    Log.e(TAG, e.toString())
                }

            }

            var variant = ""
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
            // A negative position means none is known, so both GA and the event stream get no
            // position.
            if (position >= 0) {
                pos = position
                product.setPosition(position)
            }

            // A zero price, parsed or defaulted, is left off the GA product, while the event
            // stream still gets "0.0".
            if (priceNumber != 0.0) {
                product.setPrice(priceNumber!!)
            }

            var badge = "No Badge"
            if (it.badges != null && it.badges!!.isNotEmpty()) {
                if (!it.badges?.get(0)?.label.isNullOrEmpty()) {
                    badge = it.badges?.get(0)?.label ?: ""
                }
            }
            product.setCustomDimension(7, badge)

            // With useItemId the id is the itemId of the first availability of the first corrected
            // variant, falling back to catalogItemId when either list is empty.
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
            // unitPrice must be non-null here or this throws. A parse failure leaves the price at
            // 0.0, which GA then omits.
            val price = it.unitPrice!!.replace("\\$".toRegex(), "")
                    .replace(",".toRegex(), "")
            var priceNumber: Double? = 0.0
            try {
                priceNumber = java.lang.Double.parseDouble(price)
            } catch (e: NumberFormatException) {
                Log.e(TAG, e.toString())
            }

            val product = Product()
                .setId(it.catalogItemId.toString())
                .setName(it.name)
                .setBrand(it.brandName)
                .setCategory(Tools.getCategoryPathString(it.categoryPath))
                .setVariant(it.shortDescription)
                .setQuantity(it.quantity)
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
        // The sum is quantity times unit price, e.g. 3 × 4.5 sends "13.5".
        val valueToSum = quantity * cartItem.unitPriceRaw
        val parameters = Bundle()
        parameters.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, valueToSum.toString())
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getCurrency(App.getInstance().countryCode).name)
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
        // Content is a JSON array holding this one item, serialized through the instrumented Gson
        // wrapper.
        val fbContent = GsonInstrumentation.toJson(Gson(), listOf(BranchTools.FbContentObject(cartItem.variantId.toString(), quantity, cartItem.unitPriceRaw, cartItem.storeId.toString())))
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, fbContent)
        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters)
    }

    /** Facebook content-view app event. */
    @JvmStatic
    fun trackFacebookContentView(context: Context, catalogItem: CatalogItem) {
        val parameters = Bundle()
        // The id is sent as a quoted list in one string, e.g. item 42 becomes "['42']".
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "['" + catalogItem.catalogItemId + "']")
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product_group")

        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters)
    }
}
