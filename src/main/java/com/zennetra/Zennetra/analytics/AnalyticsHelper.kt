/*
 * Turns app events into analytics hits for Google Analytics, AppsFlyer, Emarsys Predict and a
 * clickstream sink, and keeps the Zendesk identity in step with the signed-in user. Most public
 * methods follow one path: get the shared tracker from getDefaultTracker, set its screen name,
 * build category, action and label strings, then call a private sendGaEvent overload. That
 * overload stamps the common custom dimensions and passes the built map to internalSendGaEvent.
 * The category overload also copies the hit to the clickstream first. Order, catalog, cart and
 * availability models are turned into ecommerce Product objects with parsed prices and a badge
 * dimension. Each GA, AppsFlyer, Emarsys and clickstream send checks its own enable flag, and the
 * Emarsys calls set up their session lazily.
 */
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
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.OrderItem
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.StorageTools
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
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.zennetra.Zennetra.Constants
import com.zennetra.Zennetra.model.Address
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.model.Cart
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.PushNotification
import com.zennetra.Zennetra.model.RecentSearch
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.CategoryTile
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.Badge
import com.zennetra.Zennetra.util.AndroidStorage
import com.emarsys.predict.CartItem as PredictCartItem
import com.emarsys.predict.ErrorHandler
import com.emarsys.predict.Session
import com.emarsys.predict.Transaction

/**
 * Helper for Google Analytics tracking
 * Helper with developing custom dimensions and sending google analytics events
 */
object AnalyticsHelper {

    /**
     * Log tag for the diagnostic lines below; readableLogGAEvent is the one place that logs under
     * an empty tag instead.
     */
    val TAG = AnalyticsHelper::class.java.name

    /**
     * Label separators for the search events: div1 goes between the Index and Destination parts,
     * and div2 goes between a query and its URI and between dismissed recent searches.
     */
    private var div1 = "|"
    private var div2 = "-|-"

    const val DELIVERY = "delivery"
    const val PICKUP = "pickup"
    const val SHIPPING = "shipping"

    const val UNKNOWN = "unknown"
    /**
     * Sent as af_registration_method by afNewUserAccountCreated, so every registration reports
     * this same method.
     */
    private var APPSFLYER_REGISTRATION_METHOD = "Email"

    /**
     * The one tracker every GA method shares, created on the first getDefaultTracker call. A
     * screen name set on it stays in place for later hits until another method sets a new one, so
     * each event method sets it before sending.
     */
    private var mTracker: Tracker? = null

    const val ASAP = "asap"
    const val SCHEDULED = "scheduled"

    const val GA_CAT_LIST_LIMIT = 5

    /**
     * Returns "Authenticated Home" or "Unauthenticated Home" from the login state. Home events use
     * it as the screen name and as an action prefix, for example "Authenticated Home-Discover View
     * All".
     */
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
        outputString.append(" Home")
        return outputString.toString()
    }

    /**
     * Custom dimension indexes for the GA hits. Some methods below use the same numbers as bare
     * literals: 7 in gaEnhancedPurchase, 8 and 12 in setAAID, and 9, 10, 11 and 13 in the category
     * overload of sendGaEvent. Changing an index here does not change those literals.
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

    /**
     * Only an explicit PICKUP selection gives "Pickup"; DELIVERY and a null selection both report
     * "Delivery".
     */
    private fun getDeliveryMode(): String {
        val classReference = App.get()
        return if (classReference.selectedFulfillmentType === Tools.FulfillmentType.PICKUP) "Pickup" else "Delivery"
    }

    /**
     * Returns the toggles group, or an empty string when there is no toggles model or its group is
     * empty, so the dimension is never null.
     */
    private fun getAbacadabaStatus (): String {
        val classReference = App.get()
        val tModel = classReference.togglesModel
        val outputString = StringBuilder()
        if (tModel != null && Tools.notEmpty(tModel.group)) {
            outputString.append(tModel.group)
        }
        return outputString.toString()
    }

    /**
     * Formats the current local time with milliseconds and a zone offset, for example an offset
     * such as "-05:00". A new formatter is built on each call, so SimpleDateFormat, which is not
     * thread-safe, is never shared between threads.
     */
    private fun getHitTimestamp(): String {
        var format: SimpleDateFormat
        try {
            format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
        } catch (err: IllegalArgumentException) {
            Log.e(TAG, err.toString())
            format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        }

        return format.format(Calendar.getInstance().time)
    }

    /**
     * Builds "<epoch millis>.<10 random alphanumerics>". It is computed again on each call, so
     * every hit stamped by sendGaEvent gets a fresh value, not one fixed for the session.
     */
    internal fun getSessionTimestamp(): String {
        return System.currentTimeMillis().toString() + "." + Tools.randomAlphaNumeric(10)
    }


    /**
     * Synchronized so that two threads making the first call at once still create only one
     * tracker. Callers use !! or throw NullPointerException on a null result.
     */
    @Synchronized
    fun getDefaultTracker(context: Context): Tracker? {
        if (mTracker == null) {
            // The tracker's settings come from the global_tracker XML resource.
            mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker)
        }
        return mTracker
    }

    // call this to send any pending hits
    fun manualDispatch(context: Context) {
        GoogleAnalytics.getInstance(context).dispatchLocalHits()
    }

    /**
     * Writes the facets into a "/search?" URL through CatalogTools. Every browse facet event uses
     * this URL as its screen name, so the screen records the active filter set.
     */
    private fun generateBrowseScreenName(facets: List<Facet>): String {
        return CatalogTools.writeFacetsToUrl(StringBuilder("/search?"), facets, true)
                .toString()
    }

    /**
     * Builds one entry per selected option, each as "FT:<facet label>|F:<option value>;". For
     * example, a Brand facet with A and B selected gives "FT:Brand|F:A;FT:Brand|F:B". Null facets,
     * null option lists and unselected options are skipped.
     */
    private fun generateBrowseAppliedFacetLabel(facets: List<Facet?>): String {
        val appliedFacetsBuilder = StringBuilder()
        for (facet in facets) {
            if (facet != null) {
                for (option in facet.options.orEmpty()) {
                    if (option.selected == true) {
                        appliedFacetsBuilder.append("FT:").append(facet.label)
                        appliedFacetsBuilder.append("|")
                        appliedFacetsBuilder.append("F:").append(option.value).append(";")
                    }
                }
            }
        }
        // chop the last semicolon
        if (appliedFacetsBuilder.isNotEmpty()) {
            // Guarded because setLength(-1) on an empty builder would throw when no option is
            // selected; in that case the label is an empty string.
            appliedFacetsBuilder.setLength(appliedFacetsBuilder.length - 1)
        }

        return appliedFacetsBuilder.toString()
    }

    /**
     * Converts each order item in list order. Callers still apply filterNotNull, because the
     * converter's return type is nullable.
     */
    private fun ecommOrderProducts(itemslist: List<OrderItem>): List<Product?> {
        val acts = mutableListOf<Product?>()
        itemslist.forEach {
            acts.add(ecommProduct(it))
        }
        return acts
    }

    /**
     * Converts an order item to a GA Product. unitPrice is force-unwrapped, so a null price
     * throws. Dollar signs and commas are stripped before parsing, so "$1,299.99" becomes 1299.99.
     */
    private fun ecommProduct(shopitem: OrderItem?): Product? {
        if (shopitem != null) {
            // remove currency symbols and commas
            var unitPrice = shopitem.unitPrice!!
            unitPrice = unitPrice.replace("\\$".toRegex(), "")
            unitPrice = unitPrice.replace(",".toRegex(), "")
            // parse into a double
            var doUnitPrice: Double? = 0.0
            // A price that fails to parse is logged and stays 0.0, so the product is still built,
            // just without a price.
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
                        // A price of 0.0, whether parsed or from a parse failure, is treated as
                        // missing and setPrice is skipped.
                        if (doUnitPrice != 0.0) {
                            setPrice(doUnitPrice!!)
                        }
                    }

            // Badge dimension rule, the same in every converter: use the first badge's label when
            // there is at least one badge and that label is non-empty, otherwise "No Badge". The
            // label is force-unwrapped, so a first badge with a null label throws.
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

    /**
     * Catalog variant of the converter. Unlike the order-item version it accepts a missing price:
     * a null displayPrice becomes "" and is never parsed.
     */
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
            // Parsing runs only for a non-empty string, so a missing price does not log a
            // NumberFormatException; doUnitPrice stays 0.0 and no price is sent.
            if (Tools.notEmpty(unitPrice)) {
                try {
                    doUnitPrice = unitPrice.toDouble()

                } catch (e: NumberFormatException) {
                    Log.e(TAG, e.toString())
                }
            }

            // The variant text comes from displaySize when productPricing exists, even if
            // displaySize is null. Otherwise it comes from displayVariant's short description, and
            // it is "" when neither exists.
            var displayShortName: String? = ""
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
                        // As with order items, a zero price is left off the Product.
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

    /**
     * Builds a Product for an add-to-cart from a chosen store availability. priceRaw is already
     * numeric, so no string cleanup is needed. A null priceRaw becomes 0.0, and unlike the other
     * converters setPrice is always called, so 0.0 is sent. No quantity is set.
     */
    private fun ecommProduct(bShopItem: Availability,
                             variant: Variant,
                             shopItem: CatalogItem?): Product? {
        if (shopItem != null) {

            // price is already a double
            val doUnitPrice = bShopItem.priceRaw ?: 0.0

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

    /**
     * Cart item converter. The price is force-unwrapped and parsed without a try, so a null price
     * throws NullPointerException and an unparseable one throws NumberFormatException to the
     * caller. The variant field carries variantId as text, not a description.
     */
    private fun ecommProduct(cartItem: CartItem?): Product? {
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

    /**
     * Pushes a "screenView" clickstream event, then sets the tracker's screen name and sends a
     * screen view hit through the overload that adds the common dimensions. The screen name stays
     * on the shared tracker for the hits that follow.
     */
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

    /**
     * Sends one screen view to three destinations in turn: GA, AppsFlyer (with the optional
     * currency) and ApHelper.
     */
    fun setScreenViewForTracking(context: Context, screenName: String, currencyCode: String?) {
        // google analytics
        AnalyticsHelper.gaScreenView(context, screenName)

        // appsflyer
        AnalyticsHelper.afScreenView(context, screenName, currencyCode)

        // apptentive
        ApHelper.screenView(screenName)
    }

    /**
     * Does nothing for a null user. Otherwise it sends a GA event that carries only the user ID
     * dimension plus the common dimensions, with no category or action, and passes the same ID
     * text to ApHelper.
     */
    fun setUserIdForTracking(context: Context, user: User?) {
        if (user != null) {

            // google analytics
            val t = getDefaultTracker(context)
            val ev = HitBuilders.EventBuilder().setCustomDimension(GACD_OLD_USER_ID, "" + user.userId)
            sendGaEvent(t!!, ev)

            // apptentive
            ApHelper.setUser("" + user.userId)
        }

    }

    /**
     * Replaces the Zendesk identity with one built from the user's full name and email when there
     * is no identity, when its name or email is blank, or when either differs from the user. A
     * null user falls into the else branch and logs "not initialized".
     */
    fun zdCompareUserToIdentity(user: User?) {
        if (Zendesk.INSTANCE.isInitialized() && user != null ) {
            // The cast assumes the stored identity is anonymous; an identity of another type would
            // throw ClassCastException here.
            val id = Zendesk.INSTANCE.identity as AnonymousIdentity?
            if (id == null || !Tools.notEmpty(id.name) || !Tools.notEmpty(id.email) || id.name != user.getFirstAndLastName() || id.email != user.email) {
                Log.d(TAG, "ZD ID no match")
                val zdId = AnonymousIdentity.Builder().withNameIdentifier(user.getFirstAndLastName()).withEmailIdentifier(user.email).build()
                Zendesk.INSTANCE.setIdentity(zdId)
            } else {
                Log.d(TAG, "ZD ID match")
            }
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    /**
     * Replaces any Zendesk identity with an anonymous one that has no name or email, but only once
     * the SDK is initialized.
     */
    fun zdAnonymousIdentity() {
        if (Zendesk.INSTANCE.isInitialized()) {
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        } else {
            Log.d(TAG, "Zendesk SDK not initialized")
        }
    }

    /**
     * Joins store IDs and fulfillment options with "|", so stores ["12","34"] send "12|34". The
     * same store string fills both store dimensions.
     */
    fun gaStoresAndFulfillmentDimensions(context: Context, stores: List<String>, fulfillmentOptions: List<String>) {

        val t = getDefaultTracker(context)

        val storeIds = TextUtils.join("|", stores)
        val fulFillmentOptions = TextUtils.join("|", fulfillmentOptions)

        val ev = HitBuilders.EventBuilder()
                .setCustomDimension(GACD_OLD_STORE_IDS, storeIds)
                .setCustomDimension(GACD_OLD_STORE_IDS_2, storeIds)
                .setCustomDimension(GACD_OLD_FULFILLMENT_OPTIONS, fulFillmentOptions)

        sendGaEvent(t!!, ev)

    }

    /**
     * A shopping-mode dimension is only meaningful once an address is chosen, so every sender adds
     * it only when this returns true.
     */
    private fun sendDeliveryModeEvent(): Boolean {
        val classReference = App.get()
        return (classReference.currentlySelectedAddress != null)
    }

    /**
     * Screen view overload: adds the toggles group, a fresh session stamp, the hit timestamp and,
     * when an address is selected, the shopping mode, then builds the map. No clickstream event is
     * sent from this path.
     */
    private fun sendGaEvent(t: Tracker, ev: HitBuilders.ScreenViewBuilder) {
        ev.setCustomDimension(GACD_OLD_ABACADABA, getAbacadabaStatus())
        ev.setCustomDimension(GACD_OLD_SESSION_ID, getSessionTimestamp())
        ev.setCustomDimension(GACD_OLD_HIT_TIMESTAMP, getHitTimestamp())
        if (sendDeliveryModeEvent()) {
            ev.setCustomDimension(GACD_OLD_SHOPPING_MODE, getDeliveryMode())
        }
        val builtEvent = ev.build()
        internalSendGaEvent(t, builtEvent)
    }

    /**
     * Same stamping as the screen view overload, for prebuilt event builders such as the ones from
     * setAAID and the campaign methods. These callers also skip the clickstream.
     */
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

    /**
     * Logs a readable block for a hit, only when GA formatting is enabled in storage. The hit type
     * under "&t" is upper-cased into the header, for example "GA EVENT FIRED EVENT {", followed by
     * one "**KEY=value" line per parameter.
     */
    private fun readableLogGAEvent(prependString: String, params: Map<String, String>, tracker: Tracker) {
        val classReference = App.get()
        if (!StorageTools.getGaFormatting()) return
        var prependString = prependString
        if (params.containsKey("&t")) {
            prependString += " " + params["&t"]!!.uppercase()
        }
        prependString += " {\n"
        var print = prependString
        // The screen name is read from the tracker under "&cd", not from the hit map, so it shows
        // the name set just before the send.
        if (tracker.get("&cd") != null) {
            print = "$print**SCREENNAME=" + tracker.get("&cd") + "\n"
        }
        val keyIterator = params.keys.iterator()
        // The outer loop runs its body once: after the inner loop drains the iterator, the footer
        // is appended, the block is logged and the method returns.
        while (true) {
            while (keyIterator.hasNext()) {
                val key = keyIterator.next() as String
                // Each key's hashCode is checked first and then confirmed by exact string
                // equality. Only the type, category, action, label and value keys get a friendly
                // name; every other key, or a hash match with a different string, falls through to
                // the generic "**key=value" line.
                val keyHash = key.hashCode()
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


    /**
     * Main event sender. It first pushes a clickstream event with the same category, action, label
     * and value, then builds the GA hit. Null arguments are simply left off, so a call with only
     * category and action sends an event with no label or value.
     */
    private fun sendGaEvent(t: Tracker, category: String?, action: String?, label: String? = null, value: Long? = null, products: ArrayList<Product>? = null, productAction: ProductAction? = null, setNonInteractionToFalse: Boolean = false) {

        val clickStreamEventModel = ClickStreamEventModel("event", getHitTimestamp(), category, action, label, value)

        sendClickStreamEvent(clickStreamEventModel)

        val builder = HitBuilders.EventBuilder()

        if (category != null) {
            builder.setCategory(category)
        }

        if (action != null) {
            builder.setAction(action)
        }

        if (label != null) {
            builder.setLabel(label)
        }

        if (value != null) {
            builder.setValue(value)
        }

        // Products are attached only when the list is non-empty, and a product action only when
        // one is given, so plain navigation events carry no ecommerce data.
        if (Tools.notEmpty(products)) {
            for (product in products!!) {
                builder.addProduct(product)
            }
        }
        if (productAction != null) {
            builder.setProductAction(productAction)
        }

        // Calls setNonInteraction(false) only when asked to; otherwise the builder's default is
        // left as is.
        if (setNonInteractionToFalse) {
            builder.setNonInteraction(false)
        }

        // These literals are the same indexes as GACD_OLD_ABACADABA, GACD_OLD_SESSION_ID,
        // GACD_OLD_HIT_TIMESTAMP and GACD_OLD_SHOPPING_MODE, so hits from this path carry the same
        // dimensions as the other overloads.
        builder.setCustomDimension(11, getAbacadabaStatus())
        builder.setCustomDimension(9, getSessionTimestamp())
        builder.setCustomDimension(10, getHitTimestamp())

        if (sendDeliveryModeEvent()) {
            builder.setCustomDimension(13, getDeliveryMode())
        }

        val params = builder.build()

        internalSendGaEvent(t, params)
    }

    private fun sendClickStreamEvent(event: ClickStreamEventModel) {
        // usesClickStream is force-unwrapped, so a toggles model without that flag throws here,
        // before any GA hit is built.
        if (App.get().togglesModel.usesClickStream!!) {
            App.get().pushToClickStream(event)
        }
    }

    /**
     * Last step for every GA hit. When sending is on, the readable log is written before send;
     * when it is off, the hit is dropped and logged with a running counter from App, so blocked
     * traffic can still be checked in logs.
     */
    private fun internalSendGaEvent(t: Tracker, params: Map<String, String>) {
        if (Constants.SEND_GA_EVENTS) {
            readableLogGAEvent("GA EVENT FIRED", params, t)
            t.send(params)
        } else {
            Log.d(TAG, "GA EVENT BLOCKED [" + App.get().incrementAndGetGAEventCounter() + "]: " + params.toString())
        }
    }

    private fun sendAfEvent(context: Context, eventType: String, map: Map<String, Any>) {
        // When AppsFlyer is disabled nothing reaches the SDK, not even the email hash.
        if (App.get().isAppsFlyerEnabled) {
            Log.d(TAG, "AF EVENT SENT")

            val user = App.get().currentUser
            // The email is set with the SHA256 crypt type before every tracked event, so each event
            // carries the current user's email. A null or empty email is skipped.
            if (user != null) {
                val email = user.email
                if (email != null && !email.isEmpty()) {
                    AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, email)
                }
            }

            // The event name and value map are passed unchanged, so the af_ keys built by the
            // callers below are what AppsFlyer receives.
            AppsFlyerLib.getInstance().logEvent(context, eventType, map)
        } else {
            Log.d(TAG, "AF EVENT BLOCKED")
        }
    }


    // Misc events

    fun setAAID(context: Context, aaid: String) {
        // An empty ID is ignored. Otherwise the same ID fills dimensions 8 and 12, the values of
        // GACD_OLD_IDFA_AAID and GACD_OLD_IDFV_AAID, and the hit is marked interactive. When
        // AppsFlyer is enabled it also gets the ID as Android ID data.
        if (Tools.notEmpty(aaid)) {
            val t = getDefaultTracker(context)!!
            val builder = HitBuilders.EventBuilder()
                    .setCustomDimension(8, aaid)
                    .setCustomDimension(12, aaid) as HitBuilders.EventBuilder

            builder.setNonInteraction(false)
            sendGaEvent(t, builder)

            if (App.get().isAppsFlyerEnabled) {
                AppsFlyerLib.getInstance().setAndroidIdData(aaid)
            }
        }
    }

    /**
     * Lets the GA builder parse the campaign parameters out of the URL. The "campaign" screen name
     * stays on the shared tracker until the next method sets another.
     */
    fun gaPushCampaign(context: Context, url: String) {

        val t = getDefaultTracker(context)!!
        t.setScreenName("campaign")

        val builder = HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(url) as HitBuilders.EventBuilder

        builder.setNonInteraction(false)
        sendGaEvent(t, builder)
    }

    /**
     * Sets the utm fields one by one. gclid is added only when present and non-empty, while the
     * other five are always set, even when empty.
     */
    fun gaPushCampaign(context: Context, gclid: String?, campaign: String, term: String, source: String, medium: String, content: String) {

        val t = getDefaultTracker(context)!!
        t.setScreenName("campaign")

        val builder = HitBuilders.EventBuilder()

        if (gclid != null && !gclid.isEmpty()) {
            builder.set("gclid", gclid)
        }

        val nonInteraction = builder
                .set("utm_campaign", campaign)
                .set("utm_term", term)
                .set("utm_medium", medium)
                .set("utm_source", source)
                .set("utm_content", content) as HitBuilders.EventBuilder

        nonInteraction.setNonInteraction(false)
        sendGaEvent(t, nonInteraction)
    }

    /**
     * Example: from "Cart" and to "Home" sends action "Cart-Back" with label "Home" on screen
     * "Cart".
     */
    fun gaTrackBack(context: Context, to: String, from: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(from)
        sendGaEvent(t, "Navigation", from + "-Back", to)
    }

    /**
     * The tab and browse methods below share category "Navigation" and use the section name as
     * screen and action. The browse variants prefix the label, for example "Browse-Bakery" or
     * "Discover-Summer".
     */
    fun gaCategoriesTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Categories")
        sendGaEvent(t, "Navigation", "Categories", label)
    }

    fun gaCategoriesBrowseSelected(context: Context, category: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Categories")
        sendGaEvent(t, "Navigation", "Categories", "Browse-$category")
    }

    fun gaCollectionsTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Discover")
        sendGaEvent(t, "Navigation", "Discover", label)
    }

    fun gaCollectionsBrowseSelected(context: Context, collection: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Discover")
        sendGaEvent(t, "Navigation", "Discover", "Discover-$collection")
    }

    fun gaDealsTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Deals")
        sendGaEvent(t, "Navigation", "Deals", label)
    }

    fun gaDealsBrowseSelected(context: Context, deal: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Deals")
        sendGaEvent(t, "Navigation", "Deals", "Browse-$deal")
    }

    /**
     * Label is "Serviceable|" or "Not Serviceable|" followed by address, latitude and longitude,
     * each ending in "|". A null address leaves only the serviceability part, for example "Not
     * Serviceable|".
     */
    fun gaOnboardingNewAddressEntry(context: Context, address: Address?, serviceable: Boolean) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Onboarding")
        var serviceableAddress = ""
        if (serviceable) serviceableAddress += "Serviceable|" else serviceableAddress += "Not Serviceable|"
        if (address != null) serviceableAddress += address.formattedFullAddress + "|"
        if (address != null) serviceableAddress += address.latitude.toString() + "|"
        if (address != null) serviceableAddress += address.longitude.toString() + "|"
        sendGaEvent(t, "Address", "New Address Entry-Onboarding", serviceableAddress)
    }

    fun gaOnboardingLoginSignup(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Onboarding")
        sendGaEvent(t, "Navigation", "Onboarding", "Log In / Sign Up")
    }

    fun gaOnboardingLogin(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        sendGaEvent(t, "User", "Login", "Onboarding")
    }

    /**
     * Example: a corporate user 42 signing up in checkout gives action "New Account
     * Creation-Checkout Signup Page" and label "Corporate|UserID:42".
     */
    fun gaSignupComplete(context: Context, user: User, inCheckout: Boolean) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        val insert = if (inCheckout) "Checkout" else "Normal"
        val label = if (user.isCorporate) "Corporate" else "Personal"
        sendGaEvent(t, "User", "New Account Creation-$insert Signup Page", label + "|UserID:" + user.userId)
    }

    fun gaPasswordReset(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        sendGaEvent(t, "Navigation", "Login", "Password Reset")
    }

    fun gaPasswordResetSubmitted(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Password Reset")
        sendGaEvent(t, "User", "Password Reset Submitted", "Onboarding")
    }

    fun gaPasswordResetCanceled(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Password Reset")
        // No label is passed, so this hit goes out with only category and action.
        sendGaEvent(t, "Navigation", "Password Reset-Back")
    }

    fun gaPasswordChangeBack(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Change Password")
        sendGaEvent(t, "Navigation", "Change Password-Cancel")
    }

    fun gaPasswordChangeUpdate(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Change Password")
        sendGaEvent(t, "Navigation", "Change Password-Update")
    }

    /**
     * The header and footer events take the current screen as both screen name and action suffix,
     * for example "Header-Deals" with label "Cart".
     */
    fun gaHeaderAddress(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", "Header-$screenName", "Address Dropdown")
    }

    fun gaHeaderCart(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", "Header-$screenName", "Cart")
    }

    fun gaBottomBar(context: Context, destinationTab: String, originScreen: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(originScreen)
        sendGaEvent(t, "Navigation", "Footer-$originScreen", destinationTab)
    }

    fun gaActiveOrderTapped(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Authenticated Home")
        sendGaEvent(t, "Navigation", "Authenticated Home", "Order Summary")
    }

    fun gaHomeGiftingBanner(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", screenName, "Gifting")
    }

    /**
     * Top-level category taps reuse gaBrowseCategory with the login-dependent home screen name.
     */
    fun gaTopLevelCategory(context: Context, categoryName: String) {
        gaBrowseCategory(context, getHomeAuthString(), categoryName)
    }

    /**
     * Example: screen "Authenticated Home" and category "Bakery" give action "Authenticated
     * Home-Categories" and label "Browse-Bakery".
     */
    fun gaBrowseCategory(context: Context, screen: String, categoryName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screen)
        sendGaEvent(t, "Navigation", "$screen-Categories", "Browse-$categoryName")
    }

    fun gaPastPurchasesViewAll(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Authenticated Home")
        sendGaEvent(t, "Navigation", "Authenticated Home", "Favorites-Past Purchases")
    }

    /**
     * Only 0 and 1 map to names; any other sort index sends an empty label.
     */
    fun gaSavedItemsSortSelected(context: Context, sort: Int) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Favorites")
        var sortString = ""
        when (sort) {
            0 -> sortString = "Default"
            1 -> sortString = "Name: A-Z"
        }
        sendGaEvent(t, "Favorites", "Sort Applied", sortString)
    }

    /**
     * Shared strings for the newer event methods below. GA_ACTION_MODAL_* begin with " - " so they
     * can be appended straight after a modal name.
     */
    private val HOME_SCREEN_NAME_AUTH = "Authenticated Home"

    private val GA_CATEGORY_NAVIGATION = "Navigation"
    private val GA_CATEGORY_FAVORITES = "Favorites"
    private val GA_CATEGORY_ECOMMERCE = "ecommerce"
    private val GA_CATEGORY_ADDRESS = "Address"
    private val GA_CATEGORY_STORE = "Store"
    private val GA_CATEGORY_CART = "Cart"
    private val GA_CATEGORY_BROWSE = "Browse"
    private val GA_CATEGORY_MODALS = "Modals"

    private val GA_ACTION_FAVORITED = "Product Favorited"
    private val GA_ACTION_UNFAVORITED = "Product Unfavorited"
    private val GA_ACTION_CLICK = "click"
    private val GA_ACTION_ADDRESS_RESULT_SELECTED = "Saved Address Selected"
    private val GA_ACTION_SHOPPING_MODE_CHANGE = "Shopping Mode Change"
    private val GA_ACTION_STORE_SELECT = "Store Selection Screen Change"
    private val GA_ACTION_STORE_SORT_SELECTION = "Store Selection Screen Sort"
    private val GA_ACTION_STORE_DROPDOWN_CHANGE = "Address Dropdown Screen Change"
    private val GA_ACTION_FILTER_OPEN = "Filter Menu Opened"
    private val GA_ACTION_FILTER_DISMISS = "Filter Menu Dismiss"
    private val GA_ACTION_FILTER_APPLY = "Filter Menu Apply"
    private val GA_ACTION_FILTER_RESET = "Filter Menu Reset"
    private val GA_ACTION_SORT_APPLIED = "Sort Applied"
    private val GA_ACTION_QUANTITY_INCREMENT = "Quantity(Incremented)"
    private val GA_ACTION_QUANTITY_DECREMENT = "Quantity(Decremented)"
    private val GA_ACTION_ITEM_REMOVED = "Item Removed"
    private val GA_ACTION_CART_ERRORS_DISPLAYED = "Cart Errors Displayed"
    private val GA_ACTION_MODAL_DISPLAYED = " - Displayed"
    private val GA_ACTION_MODAL_ACCEPTED = " - Accepted"
    private val GA_ACTION_MODAL_DECLINED = " - Declined"

    private val GA_LABEL_SAVED_ITEM = "Favorites-Saved Items"
    private val GA_LABEL_BACK = "-Back"
    private val GA_LABEL_PRODUCT_LIST_PREFIX = "ProductList:"
    private val GA_LABEL_CATALOG_ITEM_PREFIX = "CatalogItem:"
    private val GA_LABEL_FROM_CATALOG_ITEM_PREFIX = "FromCatalogItem:"
    private val GA_LABEL_TO_CATALOG_ITEM_PREFIX = "ToCatalogItem:"
    private val GA_LABEL_STORE_PREFIX = "Store:"
    private val GA_LABEL_DIVIDER = "|"
    private val GA_LABEL_GIFT = "GiftInfo"
    private val GA_LABEL_CHECKOUT = "CheckoutActivity"
    private val GA_LABEL_CART_FULL = "Cart Full"
    private val GA_LABEL_CART_EMPTY = "Cart Empty"
    private val GA_LABEL_DELIVERY = "Delivery"
    private val GA_LABEL_PICKUP = "Pickup"
    private val GA_LABEL_FACET_TYPE_PREFIX = "FacetType:"
    private val GA_LABEL_FACET_PREFIX = "|Facet:"

    /**
     * gaBrowseFacetDrawer maps each state to one of the GA_ACTION_FILTER_* actions.
     */
    enum class FacetDrawer {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }

    fun gaSavedItemsViewAll(context: Context) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(HOME_SCREEN_NAME_AUTH)
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, HOME_SCREEN_NAME_AUTH, GA_LABEL_SAVED_ITEM)
    }

    /**
     * Home grid: "Bakery" gives action "Authenticated Home-Bakery View All" with the same text as
     * label.
     */
    fun gaCardGridViewAllHome(context: Context, name: String) {
        gaCardGridViewAll(context, getHomeAuthString(), name + " View All", true)
    }

    /**
     * Deals grid: "Bakery" gives action "Deals Bakery" with label "Bakery".
     */
    fun gaCardGridViewAllDeals(context: Context, name: String) {
        gaCardGridViewAll(context, "Deals", name, false)
    }

    /**
     * actionDash picks "-" or a space between screen and name. The label is the bare name passed
     * in.
     */
    fun gaCardGridViewAll(context: Context, screen: String, name: String, actionDash: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        val label = name
        val action = screen + (if (actionDash) "-" else " ") + name
        val category = GA_CATEGORY_NAVIGATION

        sendGaEvent(tracker, category, action, label)
    }


    fun gaCollectionHome(context: Context, collectionName: String) {
        gaCollection(context, getHomeAuthString(), collectionName, true)
    }

    fun gaCollectionShop(context: Context, collectionName: String) {
        gaCollection(context, "Discover", collectionName, false)
    }

    /**
     * The label is always "Discover-<name>". The action is the screen name, with "-Discover Image"
     * appended only when actionName is true.
     */
    fun gaCollection(context: Context, screenName: String, collectionName: String, actionName: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "Discover-" + collectionName
        val action = screenName + if (actionName) "-Discover Image" else ""
        val category = GA_CATEGORY_NAVIGATION

        sendGaEvent(tracker, category, action, label)
    }

    fun gaCollectionsViewAll(context: Context) {
        val tracker = getDefaultTracker(context)
        val screenName = getHomeAuthString()
        tracker!!.setScreenName(screenName)
        val action = screenName + "-Discover View All"
        val label = "Discover"
        val category = GA_CATEGORY_NAVIGATION

        sendGaEvent(tracker, category, action, label)
    }

    /**
     * Example label: "Location:<product list name>|CatalogItem:42", where the list name and screen
     * come from UITools for the content type.
     */
    fun gaFavorited(context: Context, contentType: UITools.Content, catalogItemId: Int, isFavorite: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(UITools.getScreenName(contentType))
        val label = "Location:" + UITools.getProductListName(contentType) + GA_LABEL_DIVIDER + GA_LABEL_CATALOG_ITEM_PREFIX + catalogItemId
        val action = if (isFavorite) GA_ACTION_FAVORITED else GA_ACTION_UNFAVORITED
        val category = GA_CATEGORY_FAVORITES

        sendGaEvent(tracker, category, action, label)
    }

    /**
     * The catalog and order converters return non-null for a non-null item, so the !! on their
     * results does not fire. A null first-badge label can still throw inside them.
     */
    fun gaProductClick(context: Context, screen: String, productList: String, catalogId: Int?, item: CatalogItem) {
        gaProductClickInternal(context, screen, productList, catalogId, null, ecommProduct(item)!!)
    }

    fun gaProductClick(context: Context, screen: String, productList: String, catalogItemId: Int, leavingCatalogItemId: String?, item: CatalogItem) {
        gaProductClickInternal(context, screen, productList, catalogItemId, leavingCatalogItemId, ecommProduct(item)!!)
    }

    fun gaProductClick(context: Context, screen: String, productList: String, catalogItemId: Int, item: OrderItem) {
        gaProductClickInternal(context, screen, productList, catalogItemId, null, ecommProduct(item)!!)
    }

    /**
     * Sends an ecommerce click with the product and a click action tagged with the list. The label
     * is "ProductList:<list>|CatalogItem:<id>", or, when a source item is given,
     * "ProductList:<list>|FromCatalogItem:<from>|ToCatalogItem:<to>".
     */
    private fun gaProductClickInternal(context: Context, screen: String, productList: String, catalogId: Int?, fromCatalogId: String?, product: Product) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        var label = GA_LABEL_PRODUCT_LIST_PREFIX + productList
        if (Tools.notEmpty(fromCatalogId)) {
            label += GA_LABEL_DIVIDER + GA_LABEL_FROM_CATALOG_ITEM_PREFIX + fromCatalogId + GA_LABEL_DIVIDER + GA_LABEL_TO_CATALOG_ITEM_PREFIX + catalogId
        } else {
            label += GA_LABEL_DIVIDER + GA_LABEL_CATALOG_ITEM_PREFIX + catalogId
        }

        val productAction = ProductAction(GA_ACTION_CLICK).setProductActionList(productList)
        val parameters = ArrayList<Product>()
        parameters.add(product)
        sendGaEvent(tracker, GA_CATEGORY_ECOMMERCE, GA_ACTION_CLICK, label, products = parameters, productAction = productAction)
    }


    /**
     * Converts the items, drops nulls and sends every product as an impression in one screen view
     * hit.
     */
    fun gaCatalogProductImpression(context: Context, items: List<CatalogItem>, productList: String, screenName: String) {
        gaProductImpressionInternal(context, ecommCatalogProducts(items).filterNotNull(), productList, screenName)
    }

    fun gaOrderProductImpression(context: Context, items: List<OrderItem>, productList: String, screenName: String) {
        gaProductImpressionInternal(context, ecommOrderProducts(items).filterNotNull(), productList, screenName)
    }

    /**
     * All impressions go in a single hit tagged with the same list name. A global block flag stops
     * them, and an empty list sends nothing, so no empty impression hit is ever sent.
     */
    private fun gaProductImpressionInternal(context: Context, products: List<Product>, productList: String, screenName: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)

        val productImpressions = HitBuilders.ScreenViewBuilder()
        for (product in products) productImpressions.addImpression(product, productList)

        if (Constants.BLOCK_GA_IMPRESSION_EVENTS) {
            Log.i(TAG, "BLOCKING GA IMPRESSIONS")
        } else if (Tools.notEmpty(products)) {
            sendGaEvent(tracker, productImpressions)
        } else {
            Log.d(TAG, "No product impressions to post")
        }
    }

    /**
     * Action is "Address Dropdown-Apply" or "Address Dropdown-Cancel", with no label.
     */
    fun gaAddressDropdownClose(context: Context, applied: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, "Address Dropdown" + if (applied) "-Apply" else "-Cancel")
    }

    fun gaAddressDropdownNewAddress(context: Context) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, "Address Dropdown", "New Address")
    }


    fun gaAddressDropdownAddressSelected(context: Context) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        sendGaEvent(tracker, GA_CATEGORY_ADDRESS, GA_ACTION_ADDRESS_RESULT_SELECTED)
    }


    /**
     * A previous store of -1 is reported as 0, so a first pick of store 15 reads "0 to 15".
     */
    fun gaAddressDropdownStoreSelected(context: Context, oldStore: Int, newStore: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_DROPDOWN_CHANGE, (if (oldStore == -1) 0 else oldStore).toString() + " to " + newStore)
    }

    /**
     * Any type other than DELIVERY, including PICKUP, is labeled "Pickup".
     */
    fun gaAddressDropdownFulfillmentSelected(context: Context, type: Tools.FulfillmentType) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        val typeStr = if (type == Tools.FulfillmentType.DELIVERY) GA_LABEL_DELIVERY else GA_LABEL_PICKUP
        sendGaEvent(tracker, GA_CATEGORY_ADDRESS, GA_ACTION_SHOPPING_MODE_CHANGE, typeStr)
    }

    fun gaPickupMapSort(context: Context, sortOption: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Selection")
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_SORT_SELECTION, "Sort by " + sortOption)
    }

    /**
     * Example label: "3 to 7-Cart Full" when the cart had items, "3 to 7-Cart Empty" otherwise.
     */
    fun gaPickupMapStoreSelect(context: Context, oldStoreId: String, newStoreId: String, cartFull: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Selection")
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_SELECT, oldStoreId + " to " + newStoreId + "-" + if (cartFull) GA_LABEL_CART_FULL else GA_LABEL_CART_EMPTY)
    }

    /**
     * The screen name is the URL form of the current facets. Only an APPLIED state with a
     * non-empty applied list gets a facet label; every other state sends an empty label.
     */
    fun gaBrowseFacetDrawer(context: Context, facets: List<Facet>, state: FacetDrawer, appliedFacets: List<Facet>?) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        var action = ""
        when (state) {
            FacetDrawer.OPENED -> action = GA_ACTION_FILTER_OPEN
            FacetDrawer.DISMISSED -> action = GA_ACTION_FILTER_DISMISS
            FacetDrawer.APPLIED -> action = GA_ACTION_FILTER_APPLY
            FacetDrawer.RESET -> action = GA_ACTION_FILTER_RESET
        }
        var label = if (state == FacetDrawer.APPLIED && appliedFacets != null && appliedFacets.isNotEmpty()) generateBrowseAppliedFacetLabel(appliedFacets) else ""

        sendGaEvent(tracker, GA_CATEGORY_BROWSE, action, label)
    }

    fun gaBrowseFacetSort(context: Context, facets: List<Facet>, sortName: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        sendGaEvent(tracker, GA_CATEGORY_BROWSE, GA_ACTION_SORT_APPLIED, sortName)
    }

    fun gaBrowseFacetGroup(context: Context, facets: List<Facet>, opened: Boolean, facetGroup: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        val action = "Facet Drawer " + if (opened) "Opened" else "Closed"
        val category = GA_CATEGORY_BROWSE
        sendGaEvent(tracker, category, action, facetGroup)
    }

    /**
     * Example: group "Brand", option "Acme", selected, gives action "Facet Selected" and label
     * "FacetType:Brand|Facet:Acme".
     */
    fun gaBrowseFacetOption(context: Context, facets: List<Facet>, selected: Boolean, facetGroup: String, facetOption: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        val action = "Facet " + if (selected) "Selected" else "Unselected"
        val category = GA_CATEGORY_BROWSE
        val label = GA_LABEL_FACET_TYPE_PREFIX + facetGroup + GA_LABEL_FACET_PREFIX + facetOption
        sendGaEvent(tracker, category, action, label)
    }


    /**
     * The modal events label the hit with the full formatted address shown in the modal.
     */
    fun gaShippingServiceOnlyModalDisplayed(context: Context, address: Address) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Shipping Service Only Modal")
        sendGaEvent(tracker, GA_CATEGORY_MODALS, "Shipping Service Only" + GA_ACTION_MODAL_DISPLAYED, address.formattedFullAddress)
    }

    fun gaShippingServiceOnlyModalClosed(context: Context, address: Address, accepted: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Shipping Service Only Modal")
        val action = "Shipping Service Only" + if (accepted) GA_ACTION_MODAL_ACCEPTED else GA_ACTION_MODAL_DECLINED
        sendGaEvent(tracker, GA_CATEGORY_MODALS, action, address.formattedFullAddress)
    }

    /**
     * The label is "GiftInfo" for a gift checkout and "CheckoutActivity" otherwise; this hit is
     * explicitly marked interactive.
     */
    fun gaProceedToCheckoutStoreSummary(context: Context, isGift: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, "Cart-Proceed to Checkout", if (isGift) GA_LABEL_GIFT else GA_LABEL_CHECKOUT, setNonInteractionToFalse = true)
    }


    fun gaCartBack(context: Context) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, GA_CATEGORY_CART + GA_LABEL_BACK)
    }

    /**
     * Example label: "Out of stock|store-12".
     */
    fun gaCartStoreError(context: Context, errorText: String, store_id: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        val label = "$errorText|store-$store_id"
        sendGaEvent(tracker, GA_CATEGORY_CART, GA_ACTION_CART_ERRORS_DISPLAYED, label)
    }

    /**
     * Example label: "CatalogItem:42|Variant:7|Store:3|OldQuantity:1|NewQuantity:2"; the action
     * names an increment or a decrement.
     */
    fun gaCartQuantityChange(context: Context, itemId: Int, masterItemId: Int, storeId: Int, oldQuantity: Int, newQuantity: Int, added: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        val label = GA_LABEL_CATALOG_ITEM_PREFIX + itemId + "|Variant:" + masterItemId + "|Store:" + storeId + "|OldQuantity:" + oldQuantity + "|NewQuantity:" + newQuantity
        sendGaEvent(tracker, GA_CATEGORY_CART, if (added) GA_ACTION_QUANTITY_INCREMENT else GA_ACTION_QUANTITY_DECREMENT, label)
    }

    fun gaCartProductRemoved(context: Context, catalogItemId: Int, masterItemId: Int, storeId: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        val label = GA_LABEL_CATALOG_ITEM_PREFIX + catalogItemId + "|Variant:" + masterItemId + "|" + GA_LABEL_STORE_PREFIX + storeId
        sendGaEvent(tracker, GA_CATEGORY_CART, GA_ACTION_ITEM_REMOVED, label)
    }

    /**
     * Doubles print in Kotlin form, so store 12 with a 35 minimum and a 20.5 subtotal gives
     * "Store:12|StoreMinimum:35.0|CurrentStoreSubtotal:20.5".
     */
    fun gaCartStoreMinimumError(
            context: Context, storeId: Int, storeMinimum: Double, storeSubtotal: Double) {
        // Throwing on a null tracker behaves like the !! used in the older methods: the caller
        // gets a NullPointerException and no hit is sent.
        val tracker: Tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cart")

        sendGaEvent(tracker, "Cart", "Store Minimum Blockage Alert",
                "Store:$storeId|StoreMinimum:$storeMinimum|CurrentStoreSubtotal:$storeSubtotal")
    }

    fun gaCartStoreMessageDisplayed(context: Context, alertMessage: String) {
        val tracker: Tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cart")

        sendGaEvent(tracker, "Cart", "Service Alert", alertMessage)
    }

    fun gaCartGiftOptionToggled(context: Context, selected: Boolean) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cart")

        val toggleState = if (selected) "On" else "Off"
        // The label is an empty string rather than null, so setLabel is still called with "".
        sendGaEvent(tracker, "Cart", "Gifting Toggled $toggleState", "")
    }

    fun gaCartGiftCheckoutDetailsBack(context: Context) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Gifting Checkout Details")

        sendGaEvent(tracker, "Navigation", "Gifting Checkout Address")
    }

    fun gaBackButtonFromOrderSummary(context: Context, destinationScreen: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary-Back", destinationScreen)
    }

    fun gaOrderSummaryCallStore(context: Context, storeOrderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary", "Call Store|StoreOrderID:$storeOrderId")
    }

    fun gaOrderSummaryGetDirections(context: Context, storeOrderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Get Pickup Directions|StoreOrderID:$storeOrderId")
    }

    fun gaOrderSummaryInvite(context: Context, orderId: Int, userId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Refer A Friend|OrderID:$orderId|UserID:$userId")
    }

    fun gaOrderSummarySupportSelected(context: Context, orderId: Int) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary", "Zendesk Ticket System|OrderID:$orderId")
    }

    fun gaOrderSummarySocialLink(context: Context, orderId: Int, platform: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Social Media", "Order Summary", "OrderID:$orderId|Platform:$platform")
    }

    fun gaOrderSummaryTapForDetails(context: Context, orderId: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Store Order Details|OrderID:$orderId|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryBackFromDetails(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Store Order Details-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gaOrderSummaryCancelReschedule(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Store Order Cancel/Reschedule|OrderID:$orderID|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryTrackingNumberList(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", "Order Summary",
                "Shipping Store Order Tracking Numbers|OrderID:$orderID|StoreOrderID:$storeOrderID")
    }

    fun gaOrderSummaryTrackingUrlSelected(context: Context, action: String, trackingUrl: String,
                                          storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Order Summary")

        sendGaEvent(tracker, "Navigation", action,
                "Track Shipping Store Order|StoreOrderID:$storeOrderID|TrackingURL:$trackingUrl")
    }

    fun gCancelRescheduleBackButton(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gCancelRescheduleFailureBackButton(context: Context, orderID: String, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired-Back",
                "Order Summary|StoreOrderID:$storeOrderID|OrderID:$orderID")
    }

    fun gCancelRescheduleContactZennetra(context: Context, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule",
                "Help Center|StoreOrderID:$storeOrderID")
    }

    fun gCancelRescheduleExpiredContactZennetra(context: Context, storeOrderID: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired",
                "Help Center|StoreOrderID:$storeOrderID")
    }

    fun gCancelRescheduleOptions(context: Context, storeOrderID: String, selection: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule",
                "Cancel/Reschedule Dropdown-$selection", "StoreOrderID:$storeOrderID")
    }

    fun gCancelReasons(context: Context, storeOrderID: String, reasonId: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule",
                "Cancellation Reason Dropdown-$reasonId", "StoreOrderId:$storeOrderID")
    }

    fun gRescheduleDateSelected(context: Context, storeOrderID: String, date: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Reschedule Date Browse",
                "StoreOrderID:$storeOrderID|DeliveryDate:$date")
    }

    fun gRescheduleTimeSelected(context: Context, storeOrderID: String, date: String,
                                timeWindow: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Reschedule Time Browse",
                "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$timeWindow")
    }

    fun gCancelOrder(context: Context, storeOrderID: String, reasonId: String, status: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        val details = "StoreOrderID:$storeOrderID|CancellationReason:$reasonId"
        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Cancel $status", details)
    }

    fun gRescheduleOrder(context: Context, storeOrderID: String, date: String, time: String,
                         status: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Cancel/Reschedule")

        val details = "StoreOrderID:$storeOrderID|DeliveryDate:$date|DeliveryTime:$time"
        sendGaEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Reschedule $status", details)
    }

    /**
     * The back action depends on whether the current cart is a gift; the destination screen
     * becomes the label.
     */
    fun gaScheduleDeliveryCancel(context: Context, destination: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        val app = App.get()
        val cart: Cart = app.cart

        sendGaEvent(tracker, "Navigation", if (cart.isAGift) "Gifting Checkout Scheduling-Back" else
            "Delivery Scheduling-Back", destination)
    }

    /**
     * Example: a gift save gives action "Gifting Delivery Scheduled" and label
     * "GiftType:<type>|DeliveryDate:{Date <date>}|DeliveryTime:{<range>}". A non-gift save drops
     * the GiftType part.
     */
    fun gaScheduleDeliverySave(context: Context, dateString: String, timeRange: String,
                               isGift: Boolean, giftType: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        val dateInfo = "DeliveryDate:{Date $dateString}|"
        val timeInfo = "DeliveryTime:{$timeRange}"
        var detail = dateInfo + timeInfo

        var action = "Delivery Scheduled"
        if (isGift) {
            action = "Gifting ${action}"
            detail = "GiftType:${giftType}|${detail}"
        }

        sendGaEvent(tracker, "Checkout", action, detail)
    }

    fun gaScheduleDeliveryDayBrowse(context: Context, dateString: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        // The date-only browse keeps the trailing "|" that would precede a time part.
        sendGaEvent(tracker, "Checkout", "Delivery Date Browse",
                "DeliveryDate:{Date $dateString}|")
    }

    fun gaScheduleDeliveryTimeBrowse(context: Context, dateString: String, timeString: String) {
        val tracker = getDefaultTracker(context) ?: throw NullPointerException()
        tracker.setScreenName("Delivery Scheduling")

        val dateInfo = "DeliveryDate:{Date $dateString}|"
        val timeInfo = "DeliveryTime:{$timeString}"
        sendGaEvent(tracker, "Checkout", "Delivery Time Browse", dateInfo + timeInfo)
    }

    // region Order Feedback
    fun gaFeedbackInitialThumbs(context: Context, isHappy: Boolean, orderId: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendGaEvent(tracker, "App Review", "Initial Satisfaction Question Answered", "Response:" + (if (isHappy) "Happy" else "Unhappy") + "|OrderID:" + orderId)
    }

    fun gaFeedbackSecondaryDissatisfaction(context: Context, acceptHelp: Boolean, orderId: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendGaEvent(tracker, "App Review", "Secondary Dissatisfaction Question Answered", "Response:" + (if (acceptHelp) "Accept Help" else "Decline Help") + "|OrderID:" + orderId)
    }

    fun gaFeedbackSecondarySatisfaction(context: Context, giveReview: Boolean, orderId: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Order Summary")
        sendGaEvent(tracker, "App Review", "Secondary Satisfaction Question Answered", "Response:" + (if (giveReview) "Give Review" else "Withhold Review") + "|OrderID:" + orderId)
    }

    // endregion
    // region Account
    fun gaAccountLogin(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Login / Sign Up")
    }

    fun gaAccountNotification(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Notifications", "Account", "Notifications")
    }

    fun gaAccountHelpCenter(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Help Center")
    }

    fun gaAccountTerms(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Terms and Service")
    }

    fun gaAccountPrivacy(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Privacy Policy")
    }

    fun gaAccountOrderHistory(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Order History")
    }

    fun gaAccountRefer(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Refer a Friend")
    }

    fun gaAccountDetails(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Account Details")
    }

    fun gaAccountAddressBook(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Address Book")
    }

    fun gaAccountPaymentMethods(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Account")
        sendGaEvent(tracker, "Navigation", "Account", "Payment Methods")
    }

    fun gaOrderNotesCancel(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        sendGaEvent(tracker, "Navigation",
                "Special Order Instructions-Back",
                "Checkout Review Order")
    }

    fun gaOrderNotesSave(context: Context, notes: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Special Order Instructions")
        sendGaEvent(tracker, "Checkout", "Special Order Instructions Saved", notes)
    }

    // endregion
    // region Checkout
    fun gaFinalizeFullOrderList(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Order Full Contents")
        sendGaEvent(tracker, "Navigation",
                "Store Order Full Contents-Back",
                "Checkout Review Order")
    }

    fun gaFinalizeBackSelected(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        val app: App = App.get()
        // Reads the gift flag from the live cart, so the action is "Gifting Checkout Review
        // Order-Back" only while the cart is a gift.
        val cart: Cart = app.getCart()
        sendGaEvent(tracker, "Navigation",
                (if (cart.isAGift()) "Gifting " else "") + "Checkout Review Order-Back", "Cart")
    }

    fun gaFinalizeViewMoreItems(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Store Order Full Contents")
    }

    /**
     * Here the screen variable is passed as the event action and the action variable as the label;
     * a gift cart switches both to their "Gifting" forms.
     */
    fun gaFinalizeViewDeliveryScheduling(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        var screen: String = "Checkout Review Order"
        var action: String = "Delivery Scheduling"
        val app: App = App.get()
        val cart: Cart = app.getCart()
        if (cart.isAGift()) {
            screen = "Gifting " + "Checkout Review Order"
            action = "Gifting Checkout Scheduling"
        }
        sendGaEvent(tracker, "Navigation", screen, action)
    }

    fun gaFinalizeViewViewAddress(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        var screen: String = "Checkout Review Order"
        var action: String = "Checkout Address"
        val app: App = App.get()
        val cart: Cart = app.getCart()
        if (cart.isAGift()) {
            screen = "Gifting " + "Checkout Review Order"
            action = "Gifting " + "Checkout Address"
        }
        sendGaEvent(tracker, "Navigation", screen, action)
    }

    fun gaFinalizeViewPaymentOptions(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Checkout Billing")
    }

    fun gaFinalizeViewPlaceOrder(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation",
                "Checkout Review Order-Place Order",
                "Order Summary")
    }

    fun gaFinalizeViewSubstitutionPreference(context: Context, preference: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Substitution Preference Selected", preference)
    }

    fun gaFinalizeViewAddMessage(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Checkout Review Order",
                "Special Order Instructions")
    }

    /**
     * The label is "<code>|Applied" or "<code>|Not Applied|<error>", and promoValue is sent as the
     * event value. The trailing true makes sendGaEvent call setNonInteraction(false).
     */
    fun gaCheckoutPromoCode(context: Context, promoCode: String, success: Boolean, errorMessage: String, promoValue: Int) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout")

        // Sent as a non-interaction event
        sendGaEvent(tracker, "Checkout", "Promo Code Submitted", promoCode + "|" + (if (success) "Applied" else "Not Applied|$errorMessage"), promoValue.toLong(), null, null, true)
    }

    fun gaFinalizeViewTipChanged(context: Context, tip: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Tip Changed", "Tip Selected:{$tip}")
    }

    fun gaFinalizeViewTipChangedCustom(context: Context, custom: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Tip Changed", "Tip Selected:{Custom}|CustomAmount:{$custom}")
    }

    fun gaFinalizeViewRemovePromo(context: Context, promo: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Checkout Review Order")
        sendGaEvent(tracker, "Checkout", "Promo Code Removed", "PromoCode:$promo")
    }

    fun gaFinalizeViewOnPageView(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        // GA page tracking
        tracker.setScreenName("Checkout Review Order")
        // Sent as category "ecommerce", action "checkout" with event value 4; the address and
        // billing screens send the same pair with values 2 and 3.
        sendGaEvent(tracker, "ecommerce", "checkout", "Review", 4)
    }

    // endregion
    // region Payment
    fun gaBillingViewBack(context: Context, destination: String, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "Navigation", "Checkout Billing-Back", destination)
    }

    fun gaPaymentMethodsBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        sendGaEvent(tracker, "Navigation", "Payment Methods-Back")
    }

    fun gaPaymentMethodsNew(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        sendGaEvent(tracker, "Navigation", "New Payment Card")
    }

    fun gaPaymentMethodsDelete(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Payment Methods")
        sendGaEvent(tracker, "User", "Payment Method Deleted")
    }

    fun gaNewPaymentCardBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "Navigation", "New Payment Card-Cancel", "Payment Information")
    }

    fun gaNewPaymentCardSave(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "Navigation", "New Payment Card-Save", "Payment Information")
    }

    fun gaNewPaymentCardScan(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("New Payment Card")
        sendGaEvent(tracker, "User", "Scan My Card", "New Payment Card")
    }

    fun gaBillingViewScanCard(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "User", "Scan My Card", "Checkout Billing")
    }

    fun gaBillingViewContinueFromCheckout(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        sendGaEvent(tracker, "Navigation", "Checkout Billing-Continue", "Cart Finalize")
    }

    fun gaBillingViewLoaded(context: Context, inCheckoutFlow: Boolean) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(getGaBillingTitle(inCheckoutFlow))
        // The label repeats the billing screen title.
        sendGaEvent(tracker, "ecommerce", "checkout", getGaBillingTitle(inCheckoutFlow), 3)
    }

    // endregion
    // region AddressBook
    fun gaAddressBookBack(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        // GA page tracking
        tracker.setScreenName("Address Book")
        //GA event tracking
        sendGaEvent(tracker, "Navigation", "Address Book-Back")
    }
    // endregion

    fun gaAddressBookAddFirstAddress(context: Context, destination: String) {
        // let returns Unit, which is not null, so the elvis throw happens only when the tracker is
        // null.
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address", destination)
        } ?: throw NullPointerException()
    }
    fun gaAddressBookNewAddress(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address Book", "New Address")
        } ?: throw NullPointerException()
    }
    fun gaAddressBookEditAddress(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address Book", "Edit Address")
        } ?: throw NullPointerException()
    }

    /**
     * Action is "Checkout Address-Back", prefixed with "Gifting " while the cart is a gift; the
     * destination becomes the label.
     */
    fun gaAddressViewBack(context: Context, destination: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val app = App.get()
            val actionLabel = if (app.cart.isAGift()) "Gifting " + "Checkout Address-Back" else "Checkout Address-Back"
            sendGaEvent(tracker, "Navigation", actionLabel, destination)
        } ?: throw NullPointerException()
    }

    fun gaPickAddressBack(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Store Selection")
            sendGaEvent(tracker, "Navigation", "Store Selection-Back")
        } ?: throw NullPointerException()
    }

    fun gaAddressViewContinue(context: Context, destination: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val app = App.get()
            // A gift cart prefixes the action, giving "Gifting Checkout Address-Continue".
            val actionLabel = if (app.cart.isAGift()) "Gifting " + "Checkout Address-Continue" else "Checkout Address-Continue"
            sendGaEvent(tracker, "Navigation", actionLabel, destination)
        } ?: throw NullPointerException()
    }

    fun gaAddressViewOnLoad(context: Context, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            sendGaEvent(tracker, "ecommerce", "checkout", "Address", 2L)
        } ?: throw NullPointerException()
    }

    /**
     * Example: a new address that is not saved sets screen "New Address" and sends action "New
     * Address-Cancel" with no label.
     */
    fun gaAddressClose(context: Context, isNewAddress: Boolean, isSaved: Boolean) {
        val action = if(isNewAddress) "New Address" else "Edit Address"
        var label = if(isNewAddress) "New" else "Edit"
        label += " Address-${if(isSaved) "Save" else "Cancel"}"
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(action)
            sendGaEvent(tracker, "Navigation", label)
        } ?: throw NullPointerException()
    }
    fun gaAddressEditSaved(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Address", "Saved Address Edited")
        } ?: throw NullPointerException()
    }

    fun gaAddressDelete(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Navigation", "Edit Address-Delete")
        } ?: throw NullPointerException()
    }

    fun gaAddressDeleteSaved(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Address", "Saved Address Deleted")
        } ?: throw NullPointerException()
    }

    /**
     * Example label: "Serviceable|<formatted address>|<lat>|<lng>", without the trailing pipe the
     * onboarding version adds.
     */
    fun gaAddressEntry(context: Context, isServiceable: Boolean, address: Address) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("New Address")
            sendGaEvent(tracker, "Address", "New Address Entry", "${if(isServiceable) "Serviceable" else "Not Serviceable"}|${address.formattedFullAddress}|${address.latitude}|${address.longitude}")
        } ?: throw NullPointerException()
    }

    //PDP Section

    fun gaPDPTrackRecommendations(context: Context, displayed: Boolean, catalogItemId: String, screenName: String, catalogItemIds: List<CatalogItem>) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}|RecsReturned:${catalogItemIds.joinToString(",") { "${it.catalogItemId}" }}"
            sendGaEvent(tracker, "Product", "Recommendations Carousel ${if(displayed) "Shown" else "Not Shown"}", catalogItemId)
        } ?: throw NullPointerException()
    }

    /**
     * The action wraps the state in the screen name, so screen "PDP" gives "PDP(Favorited)".
     */
    fun gaPDPFavoritesToggled(context: Context, selected: Boolean, catalogItemId: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val label = "Location:PDP|CatalogItem:$catalogItemId"
            val action = "$screenName(${if(selected) "Favorited" else "Unfavorited"})"
            sendGaEvent(tracker, "Product", action, label)
        } ?: throw NullPointerException()
    }

    fun gaPDPVariantSelected(context: Context, catalogItemId: String, masterItemId: String, screenName: String, imageUrl: String, isVariantImage: Boolean) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}|Variant:${masterItemId}|ImageType:${if(isVariantImage) "Variant" else "Catalog"}|Image:$imageUrl"
            sendGaEvent(tracker, "Product", "Variant Selected", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPTimingSelected(context: Context, catalogItemId: String, masterItemId: String, deliveryType: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}|Variant:${masterItemId}|Timing:${deliveryType}"
            sendGaEvent(tracker, "Product", "Timing Selected", catalogItemId)
        } ?: throw NullPointerException()
    }

    /**
     * The label records item, variant, store, raw price, fulfillment-timing pair and quantity. An
     * add product action carrying the store name as affiliation goes with the converted Product;
     * that converter returns non-null for a non-null item.
     */
    fun gaPDPAddToCart(context: Context,
                       item: CatalogItem,
                       variant: Variant,
                       availability: Availability,
                       fulfillmentType: String,
                       nowOrLater: String,
                       quantity: Int,
                       screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val label = "Source:PDP|CatalogItem:${item.catalogItemId}|" +
                    "Variant:${variant.variantId}|Store:${availability.storeId}|" +
                    "Price:${availability.priceRaw}|Fulfillment:$fulfillmentType-$nowOrLater|" +
                    "Quantity:$quantity"

            val ecommProduct = ecommProduct(availability, variant, item)
            val action = ProductAction(ProductAction.ACTION_ADD).setTransactionAffiliation(availability.storeName)
            val ecommProducts: ArrayList<Product> = ArrayList<Product>()
            ecommProducts.add(ecommProduct!!)
            sendGaEvent(tracker, "ecommerce", "addToCart", label, products = ecommProducts, productAction = action)
        } ?: throw NullPointerException()
    }

    fun gaPDPReadMore(context: Context, catalogItemId: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}"
            sendGaEvent(tracker, "Product", "Product Description Read More", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPQuantitySelected(context: Context,
                              catalogItemId: String,
                              variantId: String,
                              storeId: String,
                              oldQuantity: String,
                              newQuantity: String,
                              screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val label = "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId|OldQuantity:$oldQuantity|NewQuantity:$newQuantity"
            sendGaEvent(tracker, "Product", "Quantity Selected", label)
        } ?: throw NullPointerException()
    }

    /**
     * Compact label: a header "CI<item>-MI<variant>-<D|P|empty>-<timing>" followed by one
     * "|S..-R..-P..-M.." segment per store. A null fulfillment type leaves an empty part, for
     * example "CI1-MI2--A".
     */
    fun gaPDPDetailImpression(context: Context, catalogItemId: String, variantId: String, timing: String, impressions: List<PdpImpression>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // The following lines will generate something similar to:
            //  CI123-MI555-D-A|S555-R3-P7.99-M30-F2.99|S333-R1-P2.99-M30-F5.99
            var label = StringBuilder()
            var fulfillmentType = ""
            val app = App.get()
            when (app.selectedFulfillmentType) {
                null -> {
                    fulfillmentType = ""
                }
                Tools.FulfillmentType.DELIVERY -> {
                    fulfillmentType = "D"
                }
                Tools.FulfillmentType.PICKUP -> {
                    fulfillmentType = "P"
                }
            }

            label.append("CI" + catalogItemId)
            label.append("-MI" + variantId)
            label.append("-" + fulfillmentType)
            label.append("-" + timing)
            impressions.forEach { store ->
                label.append("|S" + store.storeId) //s=store
                label.append("-R" + store.rating) //r=rating
                label.append("-P" + store.price) //p=price
                label.append("-M" + store.min) //m=minimum
                // The fee segment is appended only when the fulfillment type is delivery and the
                // timing is "A"; other combinations leave fees out.
                if (fulfillmentType == "D" && timing == "A") {
                    label.append("-F" + store.fee.toString()) // f=fee
                }
            }
            sendGaEvent(tracker, "ecommerce", "detailImpression", label.toString())
        } ?: throw NullPointerException()
    }

    /**
     * Fields are comma separated and each current store ends in "|", so stores 3 and 5 give
     * "CurrentStores:3|5|". The accepted and declined variants below build the same label.
     */
    fun gaPDPSplitCartDisplayed(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Displayed", label)
        } ?: throw NullPointerException()
    }
    fun gaPDPSplitCartAccepted(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Accepted", label)
        } ?: throw NullPointerException()
    }
    fun gaPDPSplitCartDeclined(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Declined", label)
        } ?: throw NullPointerException()
    }

    // ----- PDP -----

    fun gaPDPProductAttributeShowAll(context: Context, screenName: String, catalogItemId: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "PDP", "Show All Product Attributes", "CatalogItemID:$catalogItemId")
    }

    fun gaPDPProductDescriptionReadFull(context: Context, screenName: String, catalogItemId: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "PDP", "Read Full Description", "CatalogItemID:$catalogItemId")
    }

    // ----- Address -----

    fun gaAddressAutocompleteClicked(context: Context, clicked: Boolean, address: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Address Locator")
        sendGaEvent(t, "Address Entry - Autocomplete", if (clicked) "Address Clicked" else "Address Entered", address)
    }

    // ----- Search -----

    fun gaSearchAutocompleteSelected(context: Context, query: String, destinationUri: String) {
        // Example label: "milk-|-<destination URI>".
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Search", "Autocomplete", query + div2 + destinationUri)
    }

    fun gaSearchFreeTextSubmitted(context: Context, query: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Search", "Free Text", query)
    }

    /**
     * Sends an ecommerce click in a screen view hit. The product ID is the facet intent's value
     * parsed from the click URL, or the raw URL when no intent is found, and the product name is
     * the query.
     */
    fun gaSearchEnhancedEcomAutocomplete(context: Context, recentSearch: RecentSearch) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")

        val intent = CatalogTools.getFacetIntentFromPath(recentSearch.clickUrl)

        val product = Product()
            .setId(if (intent != null) intent.value else recentSearch.clickUrl)
            .setName(recentSearch.query)
        val action = ProductAction(ProductAction.ACTION_CLICK).setProductActionList("Recent Searches Product Autocomplete")
        val screenViewBuilder = HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action)

        sendGaEvent(t, screenViewBuilder)
    }

    /**
     * Joins the click URLs with "-|-" and no trailing separator; a null list sends an empty label.
     */
    fun gaSearchRecentSearchesDismissed(context: Context, recentSearches: List<RecentSearch>?) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        val value = StringBuilder()
        recentSearches?.forEachIndexed { i, recentSearch ->
            value.append(recentSearch.clickUrl)
            if (i < recentSearches.size-1)
                value.append(div2)
        }
        sendGaEvent(t, "Search", "Recent Searches Dismissed", value.toString())
    }

    /**
     * Example label: "Index:2|Destination:<uri>". The top search method below uses the same form.
     */
    fun gaSearchRecentSearchSelected(context: Context, index: Int, destinationUri: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Search", "Recent Search Selected", "Index:$index${div1}Destination:$destinationUri")
    }

    fun gaSearchTopSearchSelected(context: Context, index: Int, destinationUri: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Search", "Top Search Selected", "Index:$index${div1}Destination:$destinationUri")
    }

    fun gaBarcodeScannerOpen(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Navigation", "Search", "Barcode Scanner")
    }

    fun gaBarcodeScannerBack(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Barcode Scanner")
        sendGaEvent(t, "Navigation", "Barcode Scanner-Back", "Search")
    }

    fun gaBarcodeScannerNoMatch(context: Context, upc: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Barcode Scanner")
        // ${"|"} inserts a plain "|", so the label reads "No Match|UPC:<code>".
        sendGaEvent(t, "Search", "Barcode Scanned", "No Match${"|"}UPC:$upc")
    }

    fun gaBarcodeScannerFoundMatch(context: Context, available: Boolean, catalogItemId: Int, upc: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Barcode Scanner")
        sendGaEvent(t, "Search", "Barcode Scanned", "${if (available) "Available Match" else "Unavailable Match"}${"|"}CatalogItemID:$catalogItemId${"|"}UPC:$upc")
    }

    // ----- Voice -----

    fun gaVoiceSearchStarted(context: Context, screenName: String) {
        // The voice search events all use the screen name as the location, and some add an ID and
        // a destination after "|".
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "Search Started", "Location:$screenName")
    }

    fun gaVoiceSearchCancelled(context: Context, screenName: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "Search Canceled", "Location:$screenName")
    }

    fun gaVoiceSearchQuickPlace(context: Context, screenName: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "Search Quick Place", "Location:$screenName")
    }

    fun gaVoiceSearchNoVoysisResults(context: Context, screenName: String, voysisId: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "No Voysis Results", "Location:$screenName${"|"}VoysisID:$voysisId")
    }

    fun gaVoiceSearchNoCatalogResults(context: Context, screenName: String, voysisId: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "No Catalog Results", "Location:$screenName${"|"}VoysisID:$voysisId")
    }

    fun gaVoiceSearchSuccessful(context: Context, screenName: String, voysisId: String, uri: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Voysis", "Search Successful", "Location:$screenName${"|"}VoysisID:$voysisId${"|"}Destination:$uri")
    }

    // ----- Misc -----

    fun gaPushShare(context: Context, appUsedToShare: String, screenName: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName(screenName)
        sendGaEvent(t, "Social Media", "Refer A Friend Link Shared", "Platform:$appUsedToShare")
    }

    fun gaAccountDetailsBack(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Account Details")
        sendGaEvent(t, "Navigation", "Account Details-Cancel", "Account")
    }

    fun gaAccountDetailsUpdate(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Account Details")
        sendGaEvent(t, "Navigation", "Account Details-Update", "Account")
    }

    fun gaAccountDetailsPassword(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Account Details")
        sendGaEvent(t, "Navigation", "Account Details", "Change Password")
    }

    /**
     * Only the three known preference labels map to a short name; others send "Selection:=Yes" or
     * "Selection:=No". Example: SMS enabled gives "Selection:SMS=Yes".
     */
    fun gaNotificationPreferenceSaved(context: Context, push: PushNotification) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Account Details")
        var eventLabel = ""
        when(push.label){
            "Push Order Updates" -> eventLabel = "Push"
            "SMS Order Updates" -> eventLabel = "SMS"
            "Promotions" -> eventLabel = "Promotions"
        }
        sendGaEvent(t, "Account", "${push.label} Option Saved", "Selection:$eventLabel=${if (push.value) "Yes" else "No"}")
    }

    fun gaOrderHistoryReorder(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Order History")
        sendGaEvent(t, "Navigation", "Order History", "Reorder")
    }

    fun gaOrderHistoryViewOrder(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Order History")
        sendGaEvent(t, "Navigation", "Order History", "View Order")
    }

    /**
     * Only 0, 1 and 2 map to names; other indexes send "Filter:".
     */
    fun gaOrderHistoryFilterSelected(context: Context, filter: Int) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Order History")
        var effectiveFilter = ""
        when(filter){
            0 -> effectiveFilter = "All"
            1 -> effectiveFilter = "Active"
            2 -> effectiveFilter = "Completed"
        }
        sendGaEvent(t, "Navigation", "Order History", "Filter:$effectiveFilter")
    }

    fun gaReferBack(context: Context) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Refer A Friend")
        sendGaEvent(t, "Navigation", "Refer A Friend-Back")
    }

    // ----- Purchase -----

    fun gaEnhancedPurchase(context: Context, order: Order) {
        val t = getDefaultTracker(context)
        order.storeOrders?.forEach { storeOrder ->
            val store = storeOrder.store

            // Revenue, tax and shipping come from the raw numeric fields, and the store is
            // force-unwrapped, so a store order without a store throws.
            val action = ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId("" + storeOrder.storeOrderId)
                .setTransactionAffiliation(store!!.name).setTransactionRevenue(storeOrder.itemSubtotalRaw)
                .setTransactionTax(storeOrder.billingTaxRaw).setTransactionShipping(storeOrder.deliveryFeeRaw)
                .setCheckoutStep(5)
            // The coupon is set only when the order's promo code has a redemption code.
            if (order.promoCode?.redemptionCode != null) {
                action.setTransactionCouponCode(order.promoCode?.redemptionCode)
            }
            val products = ArrayList<Product>()

            storeOrder.orderItems?.forEach { orderItem: OrderItem ->
                val priceNumer = java.lang.Double.valueOf(orderItem.unitPrice!!.replace("\\$".toRegex(), "").replace(",".toRegex(), ""))

                val product = Product().setId("" + orderItem.catalogItemId).setName(orderItem.name)
                    .setBrand(orderItem.brandName).setCategory(Tools.convertCategoryIdPathToString(orderItem.categoryPath)).setPrice(priceNumer)
                    .setVariant(orderItem.shortDescription).setQuantity(orderItem.quantity)
                val badges = orderItem.badges
                // Same badge rule as the converters: the first badge's non-empty label, otherwise
                // "No Badge".
                if(badges != null && badges.size > 0) {
                    if(badges[0].label!!.isNotEmpty())
                        product.setCustomDimension(7, badges[0].label)
                    else
                        product.setCustomDimension(7, "No Badge")
                }else{
                    product.setCustomDimension(7, "No Badge")
                }

                products.add(product)
            }
            // The screen name is set inside the loop, before each store's hit. The tracker is
            // force-unwrapped only here, so a null tracker throws only when there is at least one
            // store order.
            t!!.setScreenName("transaction")
            sendGaEvent(t, "ecommerce", "purchase", products = products, productAction = action)
        }
    }

    fun gaEasterEgg(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Acknowledgments")
        sendGaEvent(tracker, "Easter Eggs", "Acknowledgments-Build", "Ballmer Peak")
    }

    fun gaGiftingScheduling(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendGaEvent(tracker, "Navigation", "Gifting Checkout", "Gifting Checkout Scheduling")
    }

    fun gaGiftingDetailsContinue(context: Context, destination: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendGaEvent(tracker, "Navigation", "Gifting Checkout", destination)
    }

    fun gaGiftSchedulingToggle(context: Context, type : String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendGaEvent(tracker, "Checkout", "Gifting Checkout", "GiftTypeElection:" + type)
    }

    fun gaFinalizeViewGiftMessage(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Review Order")
        sendGaEvent(tracker, "Navigation", "Gifting Checkout Review Order", "Gifting Checkout Details")
    }

    /**
     * Joins the store IDs with "|"; the action appends " detailImpression" to the screen name.
     */
    fun gaEtaImpression(context: Context, screen: String, storeIds: List<String>) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        val label = storeIds.joinToString(separator = "|", transform = { storeId -> storeId })
        sendGaEvent(tracker, "ETAs", screen + " detailImpression", label)
    }

    /**
     * origCat is nullable and string concatenation prints null as "null", so a missing origin
     * gives "OrigCatID:null|OrigCatName:null|...".
     */
    fun gaCategoryLinkClick(context: Context, screenName: String, origCat: SimpleCategory?, destCat: CategoryTile) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        sendGaEvent(tracker, "Navigation", "Browse Category Link", "OrigCatID:" + origCat?.id + "|OrigCatName:" + origCat?.name
                + "|DestCatID:" + destCat.category + "|DestCatName:" + destCat.title)
    }

    fun gaCategoryLinkViewAllClick(context: Context, screenName: String, catId: Int, destUri: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        sendGaEvent(tracker, "Navigation", "ViewAllSubcategories:" + catId, destUri)
    }

    fun gaContentClick(context: Context, screenName: String, destUri: String?) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        // A null destUri leaves the label off the hit.
        sendGaEvent(tracker, "Navigation", screenName, destUri)
    }

    /**
     * Sends af_content_view with the screen name. The currency is added only when a code is
     * present and is converted through Tools.getCurrencyCode.
     */
    fun afScreenView(context: Context, screenName: String, currencyCode: String?) {
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues.put("af_content_type", screenName)

        if (Tools.notEmpty(currencyCode)) {
            val afCurrencyCode = Tools.getCurrencyCode(currencyCode)
            eventValues["af_currency"] = afCurrencyCode
        }

        sendAfEvent(context, "af_content_view", eventValues)
    }

    fun afNewUserAccountCreated(context: Context, screenName: String) {
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_registration_method"] = APPSFLYER_REGISTRATION_METHOD
        eventValues["af_content_type"] = screenName
        sendAfEvent(context, "af_complete_registration", eventValues)
    }

    /**
     * Prices and IDs go in as given; the country code passes through Tools.getCurrencyCode before
     * becoming af_currency.
     */
    fun afAddToCart(context: Context, catalogId: Int, itemId: Int, quantity: Int, price: String, countryCode: String, pageName: String) {

        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_price"] = price
        eventValues["af_content_type"] = pageName
        eventValues["af_content_id"] = catalogId
        eventValues["af_param_2"] = itemId

        val afCurrencyCode = Tools.getCurrencyCode(countryCode)
        eventValues["af_currency"] = afCurrencyCode

        eventValues["af_quantity"] = quantity
        sendAfEvent(context, "af_add_to_cart", eventValues)
    }

    /**
     * The IDs, quantities and product name are passed as prebuilt strings, so any joining happens
     * at the caller.
     */
    fun afProceedToCheckout(context: Context, screenName: String, catalogIds: String, quantities: String, countryCode: String, price: String, productName: String) {
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_content_id"] = catalogIds
        eventValues["af_price"] = price
        eventValues["af_content_type"] = screenName

        val afCurrencyCode = Tools.getCurrencyCode(countryCode)
        eventValues["af_currency"] = afCurrencyCode

        eventValues["af_quantity"] = quantities
        eventValues["af_description"] = productName
        sendAfEvent(context, "af_initiated_checkout", eventValues)
    }

    /**
     * Builds an af_purchase event with comma-separated per-item lists. It also sends
     * af_first_purchase with the same values when the user has no completed orders.
     */
    fun afCompletedPurchase(context: Context, order: Order) {
        val myModel = App.get().cart
        // Attach the badges cached in the cart to the order's items
        order.updateOrderItemsWithCachedBadges(myModel.getCachedBadges())

        // Four parallel lists, filled in the same item order so position n in each refers to the
        // same item; sku collects item prices.
        var apppid = StringBuilder()
        var qty = StringBuilder()
        var sku = StringBuilder()
        var name = StringBuilder()

        // The first item is written without a leading comma, so three items give "a,b,c" rather
        // than ",a,b,c".
        var first_loop = true
        // Destructuring is positional: it reads components 3, 7, 9 and 12 of each order item, so
        // reordering that class's constructor silently changes which fields land here.
        for ((_, _, item_product_id, _, _, _, item_price, _, item_quantity, _, _, item_name) in order.orderItems.orEmpty()) {

            if (first_loop) {
                apppid.append(item_product_id.toString())
                qty.append(item_quantity.toString())
                sku.append(item_price)
                name.append(item_name)
                first_loop = false
            } else {
                apppid.append(",").append(item_product_id.toString())
                qty.append(",").append(item_quantity.toString())
                sku.append(",").append(item_price)
                name.append(",").append(item_name)
            }
        }

        //check number of previous orders; if == 0, then first order
        var first = "0"
        try {
            val user = App.get().getUser_2()
            if (user!!.numCompletedOrders == 0) {
                first = "1"
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        val eventValues: MutableMap<String, Any> = HashMap()
        var order_total = ""
        if (order.orderTotal != null) {
            // The regex escapes "$" because a bare "$" is the end anchor. Every dollar sign is
            // removed, as are commas, so "$1,234.50" becomes "1234.50". A null total is sent as "".
            order_total = order.orderTotal!!.replace("\\$".toRegex(), "").replace(",".toRegex(), "")
        }
        eventValues["af_revenue"] = order_total
        eventValues["af_content_type"] = "OrderReview"
        eventValues["af_content_id"] = apppid.toString() //list of product ids.
        eventValues["af_currency"] = Tools.getCurrencyCode(App.get().getCurrentlySelectedCountryCode())
        eventValues["af_quantity"] = qty.toString() //list of product quantities
        eventValues["af_description"] = name.toString() //list of product names
        eventValues["af_price"] = sku.toString() //list of product prices
        eventValues["af_param_1"] = first //0 if not first order; 1 if first order
        // A null order ID is sent as 0.
        eventValues["af_order_id"] = order.orderId ?: 0
        sendAfEvent(context, "af_purchase", eventValues)

        // The same value map is sent again under a second event name, so both events carry the
        // same revenue and item lists.
        if (first == "1") {
            sendAfEvent(context, "af_first_purchase", eventValues)
        }
    }

    /**
     * Initializes the Emarsys Predict session once with app storage and the merchant ID; later
     * calls only log. Nothing happens when Predict is disabled.
     */
    fun emSetup(context: Context) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            if (!Session.isInitialized()) {
                Session.initialize(AndroidStorage(context))
                Session.getInstance().setMerchantId("YOUR_EMARSYS_MERCHANT_ID")
                Log.d(TAG, "Emarsys Predict Setup Completed")
            } else {
                Log.d(TAG, "Emarsys Predict Already Initialized")
            }
        } else {
            Log.d(TAG, "Emarsys Predict Setup Blocked")
        }
    }

    /**
     * Sets up the session first if needed, then sets the customer ID and email. A null user is
     * logged as an error and leaves the session's customer unchanged.
     */
    fun emSetUser(context: Context, user: User?) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            if (!Session.isInitialized()) {
                emSetup(context)
            }
            if (user != null) {
                Log.d(TAG, "Emarsys Predict Set User (" + user.userId + ", " + user.email + ")")
                Session.getInstance().setCustomerId("" + user.userId)
                Session.getInstance().setCustomerEmail(user.email)
            } else {
                Log.e(TAG, "Emarsys Predict Set User Error: User Null")
            }
        } else {
            Log.d(TAG, "Emarsys Predict Set User Blocked")
        }
    }

    /**
     * Records a product view with the item ID as text.
     */
    fun emPdpPageView(context: Context, itemId: Int) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            Log.d(TAG, "Emarsys Predict PDP Page View( " + itemId + " )")
            val transaction = Transaction()
            transaction.view("" + itemId)
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict PDP Page View Blocked")
        }
    }

    /**
     * Each category path becomes names joined by " > " (a null name becomes ""), and the paths are
     * joined by " | ". Example: Food > Snacks and Drinks give "Food > Snacks | Drinks".
     */
    fun emCategoryPageView(context: Context, categories: List<Category>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val categoryStrings = ArrayList<String>()
            for (c in categories) {
                categoryStrings.add(c.categoryPath.orEmpty().joinToString(" > ") { it.name ?: "" })
            }
            val categoryString = StringBuilder()
            var i = 0
            val strl = categoryStrings.size
            while (i < strl) {
                categoryString.append(categoryStrings.get(i))
                if (i < categoryStrings.size - 1) {
                    categoryString.append(" | ")
                }
                i++
            }

            transaction.category(categoryString.toString())
            Log.d(TAG, "Emarsys Predict Category Page View( " + categoryString + " )")
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict Category Page View Blocked")
        }
    }

    fun emCartContents(context: Context, cartItems: List<CartItem>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val predictCartItems = ArrayList<PredictCartItem>()
            // Positional destructuring reads components 1, 10 and 15 of CartItem. The second
            // CartItem argument is the line total, so price 12.5 with quantity 2 gives 25.0.
            for ((id, _, _, _, _, _, _, _, _, quantity, _, _, _, _, price) in cartItems) {
                predictCartItems.add(PredictCartItem("" + id, price.toFloat() * quantity, quantity))
            }
            transaction.cart(predictCartItems)
            Log.d(TAG, "Emarsys Predict Cart Contents( " + predictCartItems + " )")
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict Cart Contents Blocked")
        }
    }

    fun emCompletedPurchase(context: Context, orderId: Int, orderItems: List<OrderItem>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val predictCartItems = ArrayList<PredictCartItem>()
            // Positional destructuring reads components 1, 8 and 9 of OrderItem. As in the
            // cart, the amount is price times quantity.
            for ((id, _, _, _, _, _, _, price, quantity) in orderItems) {
                predictCartItems.add(PredictCartItem("" + id, price.toFloat() * quantity, quantity))
            }
            transaction.purchase("" + orderId, predictCartItems)
            Log.d(TAG, "Emarsys Predict Completed Purchase( " + predictCartItems + " )")
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict Completed Purchase Blocked")
        }
    }

    /**
     * All Predict sends pass through here. The session is set up if needed, and transaction errors
     * only reach the log, so callers are never told a send failed.
     */
    fun emSendTransaction(context: Context, transaction: Transaction) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            if (!Session.isInitialized()) {
                emSetup(context)
            }
            Session.getInstance().sendTransaction(transaction, ErrorHandler { error ->
                Log.e(TAG, "Emarsys Predict Transaction Error: " + error)
            })
        } else {
            Log.d(TAG, "Emarsys Predict Predict Event Blocked")
        }
    }

    /**
     * Billing screens are named by flow: "Checkout Billing" inside checkout and "New Payment Card"
     * outside it.
     */
    private fun getGaBillingTitle(inCheckoutFlow: Boolean): String {
        return if (inCheckoutFlow) "Checkout Billing" else "New Payment Card"
    }

    fun gaProductCartQuantity(context: Context,
                              catalogItemId: Int,
                              catalogItemName: String,
                              brand: String,
                              categoryList: String,
                              price: Double?,
                              variant: String,
                              store: String,
                              quantity: Int,
                              add: Boolean,
                              auto: Boolean,
                              badges: List<Badge>?) {
    }
}// This class cannot be instantiated
