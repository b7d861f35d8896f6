package com.zennetra.Zennetra.analytics

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ClickStreamEventModel
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.model.kt_Availability
import com.zennetra.Zennetra.model.kt_CartItem
import com.zennetra.Zennetra.model.kt_OrderItem
import com.zennetra.Zennetra.model.kt_Variant
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

/**
 * Helper for Google Analytics tracking
 * Helper with developing custom dimensions and sending google analytics events
 */
object AnalyticsHelper {

    private val TAG = AnalyticsHelper::class.java.name

    private var div1 = "|"
    private var div2 = "-|-"

    const val DELIVERY = "delivery"
    const val PICKUP = "pickup"
    const val SHIPPING = "shipping"

    const val UNKNOWN = "unknown"
    private var APPSFLYER_REGISTRATION_METHOD = "Email"

    private var mTracker: Tracker? = null

    const val ASAP = "asap"
    const val SCHEDULED = "scheduled"

    const val GA_CAT_LIST_LIMIT = 5

    private fun getHomeAuthString (): String {
        val outputString = StringBuilder()
        val classReference = App.get()
        if (classReference.userLoggedIn()) {
            // logged in
            outputString.append("Authenticated")
        } else {
            // not logged in
            outputString.append("Unauthenticated")
        }
        // Yields "Authenticated Home" or "Unauthenticated Home".
        outputString.append(" Home")
        return outputString.toString()
    }

    /**
     * Indices passed to setCustomDimension. GACD_OLD_PRODUCT_BADGES is set on products, the others
     * on hits.
     */
    const val GACD_OLD_USER_ID = 4
    const val GACD_OLD_STORE_IDS = 3
    const val GACD_OLD_STORE_IDS_2 = 5
    const val GACD_OLD_FULFILLMENT_OPTIONS = 6
    const val GACD_OLD_PRODUCT_BADGES = 7
    const val GACD_OLD_SESSION_ID = 9
    const val GACD_OLD_HIT_TIMESTAMP = 10
    const val GACD_OLD_ABACADABA = 11
    const val GACD_OLD_IDFV_AAID = 12
    const val GACD_OLD_SHOPPING_MODE = 13
    const val GACD_OLD_IDFA_AAID = 8

    private fun getDeliveryMode(): String {
        val classReference = App.get()
        // Any fulfillment type other than PICKUP, including null, is reported as "Delivery".
        return if (classReference.selectedFulfillmentType === Tools.FulfillmentType.PICKUP) "Pickup" else "Delivery"
    }

    private fun getAbacadabaStatus (): String {
        val classReference = App.get()
        val tModel = classReference.togglesModel
        val outputString = StringBuilder()
        // Empty string when there is no toggles model or its group is empty.
        if (tModel != null && Tools.notEmpty(tModel.group)) {
            outputString.append(tModel.group)
        }
        return outputString.toString()
    }

    private fun getHitTimestamp(): String {
        var format: SimpleDateFormat
        try {
            // If this formatter rejects the XXX offset letter with IllegalArgumentException, ZZZZZ
            // is used for the zone offset instead.
            format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        } catch (err: IllegalArgumentException) {
            Log.e(TAG, err.toString())
            format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        }

        return format.format(Calendar.getInstance().time)
    }

    private fun getSessionTimestamp(): String {
        // Milliseconds since the epoch, a dot, then 10 random alphanumerics, e.g.
        // "<millis>.a1B2c3D4e5".
        return System.currentTimeMillis().toString() + "." + Tools.randomAlphaNumeric(10)
    }


    /**
     * Synchronized so concurrent first calls create only one Tracker. Later calls return the
     * cached instance.
     */
    @Synchronized
    fun getDefaultTracker(context: Context): Tracker? {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker)
        }
        return mTracker
    }

    // call this to send any pending hits
    fun manualDispatch(context: Context) {
        // Sends hits queued by GoogleAnalytics now instead of waiting for its scheduled dispatch.
        GoogleAnalytics.getInstance(context).dispatchLocalHits()
    }

    private fun generateBrowseScreenName(facets: List<Facet>): String {
        // Screen name is "/search?" followed by the facets as written by writeFacetsToUrl.
        return CatalogTools.writeFacetsToUrl(StringBuilder("/search?"), facets, true)
                .toString()
    }

    private fun generateBrowseAppliedFacetLabel(facets: List<Facet?>): String {
        // Builds e.g. "FT:Color|F:Red;FT:Size|F:750ml". The trailing ";" is chopped below.
        val appliedFacetsBuilder = StringBuilder()
        for (facet in facets) {
            if (facet != null) {
                for (option in facet.options) {
                    if (option.selected) {
                        appliedFacetsBuilder.append("FT:").append(facet.label)
                        appliedFacetsBuilder.append("|")
                        appliedFacetsBuilder.append("F:").append(option.value).append(";")
                    }
                }
            }
        }
        // chop the last semicolon
        appliedFacetsBuilder.setLength(appliedFacetsBuilder.length - 1)

        return appliedFacetsBuilder.toString()
    }

    private fun ecommOrderProducts(itemslist: List<kt_OrderItem>): List<Product?> {
        val acts = mutableListOf<Product?>()
        itemslist.forEach {
            acts.add(ecommProduct(it))
        }
        return acts
    }

    private fun ecommProduct(shopitem: kt_OrderItem?): Product? {
        if (shopitem != null) {
            // remove currency symbols and commas
            var unitPrice = shopitem.unitPrice!!
            // The regex escapes $ so it matches the literal sign, e.g. "$1,299.99" -> "1,299.99"
            // -> "1299.99" after the next line.
            unitPrice = unitPrice.replace("\\$".toRegex(), "")
            unitPrice = unitPrice.replace(",".toRegex(), "")
            // parse into a double
            var doUnitPrice: Double? = 0.0
            try {
                doUnitPrice = unitPrice.toDouble()
            } catch (e: NumberFormatException) {
                Log.e(TAG, e.toString())
            }

            val product = Product()
                    .setId(shopitem.catalogItemId.toString())
                    .setName(shopitem.name)
                    .setBrand(shopitem.brandName)
                    .setCategory(Tools.convertCategoryIdPathToString(shopitem.categoryPath))
                    .setVariant(shopitem.shortDescription)
                    .setQuantity(shopitem.quantity)
                    .apply {
                        // A price of 0.0 can't be told apart from a failed parse, so in both cases
                        // the product is sent without a price.
                        if (doUnitPrice != 0.0) {
                            setPrice(doUnitPrice!!)
                        }
                    }

            // Only the first badge is reported. No badges, or an empty first label, sends "No
            // Badge".
            if (shopitem.badges != null && (shopitem.badges!!.size > 0) && !shopitem.badges!![0].label!!.isEmpty()) {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, shopitem.badges!![0].label)
            } else {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, "No Badge")
            }

            return product
        }
        return null
    }

    private fun ecommCatalogProducts(itemslist: List<CatalogItem>): List<Product?> {
        val acts = mutableListOf<Product?>()
        itemslist.forEach {
            acts.add(ecommProduct(it))
        }
        return acts
    }

    private fun ecommProduct(shopitem: CatalogItem?): Product? {
        if (shopitem != null) {

            // remove currency symbols and commas
            var unitPrice: String
            if (shopitem.displayPrice != null) {
                unitPrice = shopitem.displayPrice!!
                unitPrice = unitPrice.replace("\\$".toRegex(), "")
                unitPrice = unitPrice.replace(",".toRegex(), "")
            } else {
                unitPrice = ""
            }

            // parse into a double
            var doUnitPrice: Double? = 0.0
            // An empty or missing display price skips parsing entirely, so nothing is logged and
            // no price is set.
            if (Tools.notEmpty(unitPrice)) {
                try {
                    doUnitPrice = unitPrice.toDouble()

                } catch (e: NumberFormatException) {
                    Log.e(TAG, e.toString())
                }
            }

            var displayShortName: String? = ""
            // When productPricing exists, displaySize wins over the variant's short description.
            // If neither applies, the variant is an empty string.
            if (shopitem.productPricing != null) {
                displayShortName = shopitem.displaySize
            } else if (shopitem.displayVariant != null) {
                displayShortName = shopitem.displayVariant!!.shortDescription
            }

            val product = Product()
                    .setId(shopitem.catalogItemId.toString())
                    .setName(shopitem.name)
                    .setBrand(shopitem.brandName)
                    .setCategory(Tools.convertCategoryIdPathToString(shopitem.categoryPath))
                    .setVariant(displayShortName)
                    .apply {
                        if (doUnitPrice != 0.0) {
                            setPrice(doUnitPrice!!)
                        }
                    }

            if (shopitem.badges != null && (shopitem.badges!!.size > 0) && !shopitem.badges!![0].label!!.isEmpty()) {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, shopitem.badges!![0].label)
            } else {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, "No Badge")
            }

            return product
        }
        return null
    }

    private fun ecommProduct(bShopItem: kt_Availability,
                             variant: kt_Variant,
                             shopItem: CatalogItem?): Product? {
        if (shopItem != null) {

            // price is already a double
            val doUnitPrice = bShopItem.priceRaw

            val product = Product()
                    .setId(shopItem.catalogItemId.toString())
                    .setName(shopItem.name)
                    .setBrand(shopItem.brandName)
                    .setCategory(Tools.convertCategoryIdPathToString(shopItem.categoryPath))
                    .setVariant(variant.shortDescription)
                    .setPrice(doUnitPrice)

            if (shopItem.badges != null && (shopItem.badges!!.size > 0) && !shopItem.badges!![0].label!!.isEmpty()) {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, shopItem.badges?.get(0)?.label)
            } else {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, "No Badge")
            }

            return product
        }
        return null
    }

    private fun ecommProduct(cartItem: kt_CartItem?): Product? {
        if (cartItem != null) {

            // remove currency symbols and commas
            var unitPrice = cartItem.unitPrice!!
            unitPrice = unitPrice.replace("\\$".toRegex(), "")
            unitPrice = unitPrice.replace(",".toRegex(), "")

            // parse into a double
            val doUnitPrice = unitPrice.toDouble();

            val product = Product()
                    .setId(cartItem.catalogItemId.toString())
                    .setName(cartItem.name)
                    .setBrand(cartItem.brandName)
                    .setCategory(Tools.convertCategoryIdPathToString(cartItem.categoryPath))
                    .setPrice(doUnitPrice)
                    .setVariant(cartItem.variantId.toString())

            if (cartItem.badges != null && (cartItem.badges!!.size > 0) && !cartItem.badges!![0].label!!.isEmpty()) {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, cartItem.badges?.get(0)?.label)
            } else {
                product.setCustomDimension(GACD_OLD_PRODUCT_BADGES, "No Badge")
            }

            return product
        }
        return null
    }

    fun gaScreenView(context: Context, screenName: String) {
        // fire off the clickstream event for all GA screen view analytics
        sendClickStreamEvent(ClickStreamEventModel("screenView", getHitTimestamp(), null, null, null, null, screenName))

        val t = getDefaultTracker(context)

        // track this
        // reset the screenname to the specific page we're on
        t!!.setScreenName(screenName)
        val screenViewBuilder = HitBuilders.ScreenViewBuilder()
        sendGaEvent(t, screenViewBuilder)

    }

    fun setScreenViewForTracking(context: Context, screenName: String, currencyCode: String?) {
        // google analytics
        AnalyticsHelper.gaScreenView(context, screenName)

        // appsflyer
        AnalyticsHelper.afScreenView(context, screenName, currencyCode)

        // apptentive
        ApHelper.screenView(screenName)
    }

    fun setUserIdForTracking(context: Context, user: User?) {
        if (user != null) {

            // google analytics
            val t = getDefaultTracker(context)
            // The user id goes out as a custom dimension on an event hit. The next line also
            // passes it to Apptentive.
            val ev = HitBuilders.EventBuilder().setCustomDimension(GACD_OLD_USER_ID, "" + user.user_id)
            sendGaEvent(t!!, ev)

            // apptentive
            ApHelper.setUser("" + user.user_id)
        }

    }

    fun zdCompareUserToIdentity(user: User?) {
        if (Zendesk.INSTANCE.isInitialized() && user != null ) {
            val id = Zendesk.INSTANCE.identity as AnonymousIdentity?
            if (id == null || !Tools.notEmpty(id.name) || !Tools.notEmpty(id.email) || id.name != user.firstAndLastName || id.email != user.email) {
                Log.d(TAG, "ZD ID no match")
                val zdId = AnonymousIdentity.Builder().withNameIdentifier(user.firstAndLastName).withEmailIdentifier(user.email).build()
                Zendesk.INSTANCE.setIdentity(zdId)
            } else {
                Log.d(TAG, "ZD ID match")
            }
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun zdAnonymousIdentity() {
        if (Zendesk.INSTANCE.isInitialized()) {
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    fun gaStoresAndFulfillmentDimensions(context: Context, stores: List<String>, fulfillmentOptions: List<String>) {

        val t = getDefaultTracker(context)

        // Store ids are joined with "|", e.g. ["12","34"] -> "12|34". The same string fills both
        // store-id dimensions.
        val storeIds = TextUtils.join("|", stores)
        val fulFillmentOptions = TextUtils.join("|", fulfillmentOptions)

        val ev = HitBuilders.EventBuilder()
                .setCustomDimension(GACD_OLD_STORE_IDS, storeIds)
                .setCustomDimension(GACD_OLD_STORE_IDS_2, storeIds)
                .setCustomDimension(GACD_OLD_FULFILLMENT_OPTIONS, fulFillmentOptions)

        sendGaEvent(t!!, ev)

    }

    private fun sendDeliveryModeEvent(): Boolean {
        val classReference = App.get()
        return (classReference.currentlySelectedAddress != null)
    }

    private fun sendGaEvent(t: Tracker, ev: HitBuilders.ScreenViewBuilder) {
        ev.setCustomDimension(GACD_OLD_ABACADABA, getAbacadabaStatus())
        // The session value is rebuilt for every hit, so no two hits share it, despite the name.
        // Both sendGaEvent overloads add the same dimensions and must be changed together.
        ev.setCustomDimension(GACD_OLD_SESSION_ID, getSessionTimestamp())
        ev.setCustomDimension(GACD_OLD_HIT_TIMESTAMP, getHitTimestamp())
        // The shopping-mode dimension is added only once an address is selected. Without one, the
        // hit carries no value for it.
        if (sendDeliveryModeEvent()) {
            ev.setCustomDimension(GACD_OLD_SHOPPING_MODE, getDeliveryMode())
        }
        val builtEvent = ev.build()
        internalSendGaEvent(t, builtEvent)
    }

    private fun sendGaEvent(t: Tracker, ev: HitBuilders.EventBuilder) {
        ev.setCustomDimension(GACD_OLD_ABACADABA, getAbacadabaStatus())
        ev.setCustomDimension(GACD_OLD_SESSION_ID, getSessionTimestamp())
        ev.setCustomDimension(GACD_OLD_HIT_TIMESTAMP, getHitTimestamp())
        if (sendDeliveryModeEvent()) {
            ev.setCustomDimension(GACD_OLD_SHOPPING_MODE, getDeliveryMode())
        }

        val builtEvent = ev.build()
        internalSendGaEvent(t, builtEvent)
    }

    private fun readableLogGAEvent(prependString: String, params: Map<String, String>, tracker: Tracker) {
        val classReference = App.get()
        // Returns at once unless formatted GA logging is on, so nothing is built otherwise.
        if (!classReference.showFormattedGALogging) return
        var prependString = prependString
        // The hit type from "&t" is appended in upper case to the block header.
        if (params.containsKey("&t")) {
            prependString += " " + params["&t"]!!.toUpperCase()
        }
        prependString += " {\n"
        var print = prependString
        if (tracker.get("&cd") != null) {
            print = "$print**SCREENNAME=" + tracker.get("&cd") + "\n"
        }
        val keyIterator = params.keys.iterator()
        // The outer loop body runs once: the inner loop drains every key, then the block is logged
        // and the method returns.
        while (true) {
            while (keyIterator.hasNext()) {
                val key = keyIterator.next() as String
                val keyHash = key.hashCode()
                // Each hash test only narrows the choice. A branch takes effect only when the key
                // string also matches, so any other key, even one with a colliding hash, falls
                // through to the generic "**key=value" line.
                if (keyHash != 1294) {
                    if (keyHash != 39746) {
                        if (keyHash != 39748) {
                            if (keyHash != 39757) {
                                if (keyHash == 39767) {
                                    if (key == "&ev") {
                                        print = "$print**VALUE=" + params[key] + "\n"
                                        continue
                                    }
                                }
                            } else if (key == "&el") {
                                print = "$print**LABEL=" + params[key] + "\n"
                                continue
                            }
                        } else if (key == "&ec") {
                            print = "$print**CATEGORY=" + params[key] + "\n"
                            continue
                        }
                    } else if (key == "&ea") {
                        print = "$print**ACTION=" + params[key] + "\n"
                        continue
                    }
                } else if (key == "&t") {
                    print = "$print**TYPE=" + params[key] + "\n"
                    continue
                }

                print = "$print**" + key + "=" + params[key] + "\n"
            }

            print = "$print" + "END GA BLOCK }\n\n******"
            Log.i("", print)
            return
        }
    }

}// This class cannot be instantiated
