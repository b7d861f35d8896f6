package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.model.Order
import com.zennetra.Zennetra.model.PushNotification
import com.zennetra.Zennetra.model.kt_OrderItem
import com.zennetra.Zennetra.model.v4_RecentSearch
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

/**
 * Sends Google Analytics events and enhanced ecommerce hits. Each method sets the screen name
 * first, then sends a single hit.
 */
class AnalyticsHelper {
    companion object {
        /**
         * Separators placed between parts of an event label. They live in the companion, so every
         * instance shares them.
         */
        private var div1: String? = null
        private var div2: String? = null
    }

    // ----- PDP -----

    fun gaPDPProductAttributeShowAll(context: Context, screenName: String, catalogItemId: String) {
        // Throws NullPointerException when no default tracker is available, so a missing tracker
        // surfaces to the caller instead of silently dropping the event.
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        // The screen name is set on the tracker before sending so the event is attributed to that
        // screen. It stays on the tracker for later hits too.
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
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        // The query and destination are joined with div2, so both fit in one label.
        sendGaEvent(t, "Search", "Autocomplete", query + div2 + destinationUri)
    }

    fun gaSearchFreeTextSubmitted(context: Context, query: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        sendGaEvent(t, "Search", "Free Text", query)
    }

    fun gaSearchEnhancedEcomAutocomplete(context: Context, recentSearch: v4_RecentSearch) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")

        val intent = CatalogTools.getFacetIntentFromPath(recentSearch.click_url)

        // The product id is the facet intent's value when the click URL resolves to one, otherwise
        // the raw click URL.
        val product = Product()
            .setId(if (intent != null) intent.value else recentSearch.click_url)
            .setName(recentSearch.query)
        val action = ProductAction(ProductAction.ACTION_CLICK).setProductActionList("Recent Searches Product Autocomplete")
        val screenViewBuilder = HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action)

        sendGaEvent(t, screenViewBuilder)
    }

    fun gaSearchRecentSearchesDismissed(context: Context, recentSearches: List<v4_RecentSearch>?) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        val value = StringBuilder()
        // Click URLs are joined with div2 between them and none after the last, so three searches
        // give "a", div2, "b", div2, "c". A null or empty list sends an empty label.
        recentSearches?.forEachIndexed { i, recentSearch ->
            value.append(recentSearch.click_url)
            if (i < recentSearches.size-1)
                value.append(div2)
        }
        sendGaEvent(t, "Search", "Recent Searches Dismissed", value.toString())
    }

    fun gaSearchRecentSearchSelected(context: Context, index: Int, destinationUri: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Search")
        // Index and destination are joined with div1, the same layout as the top-search event.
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
        // Label parts are joined with "|", for example "No Match|UPC:012345".
        sendGaEvent(t, "Search", "Barcode Scanned", "No Match${"|"}UPC:$upc")
    }

    fun gaBarcodeScannerFoundMatch(context: Context, available: Boolean, catalogItemId: Int, upc: String) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Barcode Scanner")
        // Produces labels such as "Available Match|CatalogItemID:42|UPC:012345".
        sendGaEvent(t, "Search", "Barcode Scanned", "${if (available) "Available Match" else "Unavailable Match"}${"|"}CatalogItemID:$catalogItemId${"|"}UPC:$upc")
    }

    // ----- Voice -----

    fun gaVoiceSearchStarted(context: Context, screenName: String) {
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

    fun gaNotificationPreferenceSaved(context: Context, push: PushNotification) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Account Details")
        var eventLabel = ""
        // Only these three labels get a short selection name. Any other label sends
        // "Selection:=Yes" or "=No", while the action still carries the raw label.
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

    fun gaOrderHistoryFilterSelected(context: Context, filter: Int) {
        val t = getDefaultTracker(context) ?: throw NullPointerException()
        t.setScreenName("Order History")
        var effectiveFilter = ""
        // Filter codes 0 to 2 map to names. Any other code sends "Filter:" with no name.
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
        // This tracker lookup has no null check. A missing tracker only fails at the t!! inside
        // the loop, so an order without store orders never throws here.
        val t = getDefaultTracker(context)
        // Each store order becomes its own purchase hit with its own transaction id, so an order
        // spanning two stores reports two transactions. An order with no store orders sends
        // nothing.
        order.store_orders.forEach { storeOrder ->
            val store = storeOrder.store

            // The numeric id is turned into a string for the transaction id. Revenue is the store
            // subtotal, with tax and shipping reported separately, and the checkout step is fixed
            // at 5.
            val action = ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId("" + storeOrder.id)
                .setTransactionAffiliation(store!!.name).setTransactionRevenue(storeOrder.subtotal)
                .setTransactionTax(storeOrder.tax).setTransactionShipping(storeOrder.shipping_cost)
                .setCheckoutStep(5)
            // The coupon is attached only when the order's promo code has a redemption code.
            if (order.promo_code?.redemption_code != null) {
                action.setTransactionCouponCode(order.promo_code?.redemption_code)
            }
            val products = ArrayList<Product>()

            storeOrder.order_items.forEach { orderItem: kt_OrderItem ->
                val priceNumer = java.lang.Double.valueOf(orderItem.item_price!!.replace("\\$".toRegex(), "").replace(",".toRegex(), ""))

                val product = Product().setId("" + orderItem.catalog_item_id).setName(orderItem.name)
                    .setBrand(orderItem.producer).setCategory(Tools.convertCategoryIdPathToString(orderItem.categoryIds)).setPrice(priceNumer)
                    .setVariant(orderItem.size).setQuantity(orderItem.quantity)
                // Custom dimension 7 is always set. It takes the first badge's label when that
                // label is non-empty, otherwise "No Badge". Later badges are ignored.
                if(orderItem.badges != null && orderItem.badges.size > 0) {
                    if(orderItem.badges[0].label!!.isNotEmpty())
                        product.setCustomDimension(7, orderItem.badges[0].label)
                    else
                        product.setCustomDimension(7, "No Badge")
                }else{
                    product.setCustomDimension(7, "No Badge")
                }

                products.add(product)
            }
            // Set for every store order right before its purchase hit.
            t!!.setScreenName("transaction")
            sendGaEvent(t, "ecommerce", "purchase", products = products, productAction = action)
        }
    }
}
