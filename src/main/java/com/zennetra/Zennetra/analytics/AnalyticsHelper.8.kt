package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.CategoryTile
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.model.kt_Badge
import com.zennetra.Zennetra.model.kt_CartItem
import com.zennetra.Zennetra.model.kt_OrderItem
import com.zennetra.Zennetra.util.AndroidStorage
import com.zennetra.Zennetra.util.Tools
import com.emarsys.predict.CartItem
import com.emarsys.predict.ErrorHandler
import com.emarsys.predict.Session
import com.emarsys.predict.Transaction
import com.google.android.gms.analytics.Tracker

/**
 * Wraps Google Analytics, AppsFlyer ("af_" events) and Emarsys Predict calls. Every Emarsys method
 * checks isEmarsysPredictEnabled() itself and only logs when it is off.
 */
class AnalyticsHelper {
    companion object {
        val TAG: String = AnalyticsHelper::class.java.simpleName
        private var APPSFLYER_REGISTRATION_METHOD = "Android App"
    }

    fun gaEasterEgg(context: Context) {
        // The !! throws if no tracker is returned. The same holds for every ga method.
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Acknowledgments")
        sendGaEvent(tracker, "Easter Eggs", "Acknowledgments-Build", "Ballmer Peak")
    }

    fun gaGiftingScheduling(context: Context) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendGaEvent(tracker, "Navigation", "Gifting Checkout", "Gifting Checkout Scheduling")
    }

    fun gaGiftingDetailsContinue(context: Context, desitination: String) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Gifting Checkout Details")
        sendGaEvent(tracker, "Navigation", "Gifting Checkout", desitination)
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

    fun gaEtaImpression(context: Context, screen: String, storeIds: List<String>) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        // With the identity transform, ["7","9"] becomes "7|9", and an empty list gives an empty
        // label.
        val label = storeIds.joinToString(separator = "|", transform = { storeId -> storeId })
        sendGaEvent(tracker, "ETAs", screen + " detailImpression", label)
    }

    fun gaCategoryLinkClick(context: Context, screenName: String, origCat: SimpleCategory?, destCat: CategoryTile) {
        val tracker: Tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        // When origCat is null, string concatenation writes the literal "null", as in
        // "OrigCatID:null|OrigCatName:null".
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
        sendGaEvent(tracker, "Navigation", screenName, destUri)
    }

    fun afScreenView(context: Context, screenName: String, currencyCode: String?) {
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues.put("af_content_type", screenName)

        // af_currency is added only when Tools.notEmpty accepts the code. Otherwise the event goes
        // out without a currency.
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

    fun afCompletedPurchase(context: Context, order: Order) {
        val myModel = App.get().cart
        // Attach the badges cached in the cart to the order's items
        order.updateOrderItemsWithCachedBadges(myModel.getCachedBadges())

        var apppid = StringBuilder()
        var qty = StringBuilder()
        var sku = StringBuilder()
        var name = StringBuilder()

        var first_loop = true
        // Destructuring is positional: it reads components 3, 6, 8 and 11 of each order item, so
        // reordering that class's constructor silently changes which fields land here.
        for ((_, _, item_product_id, _, _, item_price, _, item_quantity, _, _, item_name) in order.order_items) {

            // The four builders grow in step, so index n of each comma list refers to the same
            // item. For example, ids 12 and 34 with quantities 1 and 2 give "12,34" and "1,2".
            // With no order items, all four stay empty strings.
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
        // Any failure reading the user leaves first as "0", so the purchase is still reported,
        // just never as a first order.
        try {
            val user = App.get().getUser_2()
            // Only exactly zero completed orders counts as a first order.
            if (user.num_completed_orders == 0) {
                first = "1"
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        val eventValues: MutableMap<String, Any> = HashMap()
        var order_total = ""
        if (order.order_total != null) {
            // The regex escapes "$" because a bare "$" is the end anchor. Every dollar sign is
            // removed, so "$1,234.50" becomes "1,234.50". A null total is sent as "".
            order_total = order.order_total.replace("\\$".toRegex(), "")
        }
        eventValues["af_revenue"] = order_total
        eventValues["af_content_type"] = "OrderReview"
        eventValues["af_content_id"] = apppid.toString() //list of product ids.
        eventValues["af_currency"] = Tools.getCurrencyCode(App.get().getCurrentlySelectedCountryCode())
        eventValues["af_quantity"] = qty.toString() //list of product quantities
        eventValues["af_description"] = name.toString() //list of product names
        eventValues["af_price"] = sku.toString() //list of product prices
        eventValues["af_param_1"] = first //0 if not first order; 1 if first order
        eventValues["af_order_id"] = order.order_id
        sendAfEvent(context, "af_purchase", eventValues)

        // af_first_purchase is sent in addition to af_purchase, reusing the same map, so both
        // events carry identical values.
        if (first == "1") {
            sendAfEvent(context, "af_first_purchase", eventValues)
        }
    }

    fun emSetup(context: Context) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            // Initialization happens once per process. Later calls only log, so the merchant id
            // set below is not reapplied.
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

    fun emSetUser(context: Context, user: User?) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            // Initializes lazily so the customer can be set before emSetup has been called
            // explicitly.
            if (!Session.isInitialized()) {
                emSetup(context)
            }
            if (user != null) {
                Log.d(TAG, "Emarsys Predict Set User (" + user.user_id + ", " + user.email + ")")
                // The id is sent as a string; "" + forces the conversion.
                Session.getInstance().setCustomerId("" + user.user_id)
                Session.getInstance().setCustomerEmail(user.email)
            } else {
                Log.e(TAG, "Emarsys Predict Set User Error: User Null")
            }
        } else {
            Log.d(TAG, "Emarsys Predict Set User Blocked")
        }
    }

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

    fun emCategoryPageView(context: Context, categories: List<Category>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val categoryStrings = ArrayList<String>()
            for (c in categories) {
                categoryStrings.add(c.getCategoryPath(" > "))
            }
            val categoryString = StringBuilder()
            var i = 0
            val strl = categoryStrings.size
            // Joins the paths with " | " and adds no trailing separator. For example, "Wine > Red"
            // and "Beer" give "Wine > Red | Beer". An empty list sends an empty category string.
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

    fun emCartContents(context: Context, cartItems: List<kt_CartItem>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val predictCartItems = ArrayList<CartItem>()
            // Positional destructuring reads components 1, 10 and 15 of kt_CartItem. The second
            // CartItem argument is the line total, so price 12.5 with quantity 2 gives 25.0.
            for ((id, _, _, _, _, _, _, _, _, quantity, _, _, _, _, price) in cartItems) {
                predictCartItems.add(CartItem("" + id, price.toFloat() * quantity, quantity))
            }
            transaction.cart(predictCartItems)
            Log.d(TAG, "Emarsys Predict Cart Contents( " + predictCartItems + " )")
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict Cart Contents Blocked")
        }
    }

    fun emCompletedPurchase(context: Context, orderId: Int, orderItems: List<kt_OrderItem>) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            val transaction = Transaction()
            val predictCartItems = ArrayList<CartItem>()
            // Positional destructuring reads components 1, 7 and 8 of kt_OrderItem. As in the
            // cart, the amount is price times quantity.
            for ((id, _, _, _, _, _, price, quantity) in orderItems) {
                predictCartItems.add(CartItem("" + id, price.toFloat() * quantity, quantity))
            }
            transaction.purchase("" + orderId, predictCartItems)
            Log.d(TAG, "Emarsys Predict Completed Purchase( " + predictCartItems + " )")
            emSendTransaction(context, transaction)
        } else {
            Log.d(TAG, "Emarsys Predict Completed Purchase Blocked")
        }
    }

    /**
     * This method re-checks the enable flag and initializes the session if needed, so it is usable
     * from any caller.
     */
    fun emSendTransaction(context: Context, transaction: Transaction) {
        val app = App.get()
        if (app.isEmarsysPredictEnabled()) {
            if (!Session.isInitialized()) {
                emSetup(context)
            }
            // Send failures are only logged. Nothing is retried or reported to the caller.
            Session.getInstance().sendTransaction(transaction, ErrorHandler { error ->
                Log.e(TAG, "Emarsys Predict Transaction Error: " + error)
            })
        } else {
            Log.d(TAG, "Emarsys Predict Predict Event Blocked")
        }
    }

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
                              badges: List<kt_Badge>?) {
    }

    enum class FacetDrawer {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }
}
