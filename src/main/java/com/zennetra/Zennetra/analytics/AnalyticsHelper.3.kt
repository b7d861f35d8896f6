package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.zennetra.Zennetra.Constants
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.kt_OrderItem
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

/**
 * Every public method asserts the tracker from getDefaultTracker with !!, so a null tracker throws
 * NullPointerException instead of silently dropping the event.
 */
class AnalyticsHelper {

    companion object {
        private val TAG = AnalyticsHelper::class.java.simpleName
    }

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
    /**
     * The modal suffixes start with " - " because they are appended to a modal name, e.g.
     * "Shipping Service Only - Displayed".
     */
    private val GA_ACTION_MODAL_DISPLAYED = " - Displayed"
    private val GA_ACTION_MODAL_ACCEPTED = " - Accepted"
    private val GA_ACTION_MODAL_DECLINED = " - Declined"

    private val GA_LABEL_SAVED_ITEM = "Favorites-Saved Items"
    /**
     * Appended to a category name to form an action, e.g. "Cart-Back".
     */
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
    /**
     * Carries its own leading divider, giving labels like "FacetType:Color|Facet:Red".
     */
    private val GA_LABEL_FACET_PREFIX = "|Facet:"

    /**
     * Each state maps to exactly one filter action in gaBrowseFacetDrawer.
     */
    enum class FacetDrawer {
        OPENED,
        DISMISSED,
        APPLIED,
        RESET
    }

    fun gaSavedItemsViewAll(context: Context) {
        val tracker = getDefaultTracker(context)!!
        // The Tracker applies its screen name to hits sent after it is set, so setScreenName must
        // run before sendGaEvent in every method here.
        tracker.setScreenName(HOME_SCREEN_NAME_AUTH)
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, HOME_SCREEN_NAME_AUTH, GA_LABEL_SAVED_ITEM)
    }

    fun gaCardGridViewAllHome(context: Context, name: String) {
        gaCardGridViewAll(context, getHomeAuthString(), name + " View All", true)
    }

    fun gaCardGridViewAllDeals(context: Context, name: String) {
        gaCardGridViewAll(context, "Deals", name, false)
    }

    fun gaCardGridViewAll(context: Context, screen: String, name: String, actionDash: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        val label = name
        // The dash variant is used from home and the space variant from deals, e.g. name "Beer" on
        // Deals gives the action "Deals Beer".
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

    fun gaCollection(context: Context, screenName: String, collectionName: String, actionName: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)
        val label = "Discover-" + collectionName
        // When actionName is false the action is the bare screen name, e.g. "Discover".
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

    fun gaFavorited(context: Context, contentType: UITools.Content, catalogItemId: Int, isFavorite: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(UITools.getScreenName(contentType))
        // Example label: "Location:<product list name>|CatalogItem:42".
        val label = "Location:" + UITools.getProductListName(contentType) + GA_LABEL_DIVIDER + GA_LABEL_CATALOG_ITEM_PREFIX + catalogItemId
        val action = if (isFavorite) GA_ACTION_FAVORITED else GA_ACTION_UNFAVORITED
        val category = GA_CATEGORY_FAVORITES

        sendGaEvent(tracker, category, action, label)
    }

    fun gaProductClick(context: Context, screen: String, productList: String, catalogId: Int?, item: CatalogItem) {
        gaProductClickInternal(context, screen, productList, catalogId, null, ecommProduct(item))
    }

    fun gaProductClick(context: Context, screen: String, productList: String, catalogItemId: Int, leavingCatalogItemId: String?, item: CatalogItem) {
        gaProductClickInternal(context, screen, productList, catalogItemId, leavingCatalogItemId, ecommProduct(item))
    }

    fun gaProductClick(context: Context, screen: String, productList: String, catalogItemId: Int, item: kt_OrderItem) {
        gaProductClickInternal(context, screen, productList, catalogItemId, null, ecommProduct(item))
    }

    private fun gaProductClickInternal(context: Context, screen: String, productList: String, catalogId: Int?, fromCatalogId: String?, product: Product) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screen)
        var label = GA_LABEL_PRODUCT_LIST_PREFIX + productList
        // With a source item the label records both ends of the hop, e.g.
        // "ProductList:Search|FromCatalogItem:12|ToCatalogItem:34".
        if (Tools.notEmpty(fromCatalogId)) {
            label += GA_LABEL_DIVIDER + GA_LABEL_FROM_CATALOG_ITEM_PREFIX + fromCatalogId + GA_LABEL_DIVIDER + GA_LABEL_TO_CATALOG_ITEM_PREFIX + catalogId
        } else {
            // A null catalogId is concatenated as the text "null", e.g.
            // "ProductList:Search|CatalogItem:null".
            label += GA_LABEL_DIVIDER + GA_LABEL_CATALOG_ITEM_PREFIX + catalogId
        }

        // Tagging the click action with productList attributes the click to the same list name
        // used for impressions.
        val productAction = ProductAction(GA_ACTION_CLICK).setProductActionList(productList)
        val parameters = ArrayList<Product>()
        parameters.add(product)
        sendGaEvent(tracker, GA_CATEGORY_ECOMMERCE, GA_ACTION_CLICK, label, products = parameters, productAction = productAction)
    }


    fun gaCatalogProductImpression(context: Context, items: List<CatalogItem>, productList: String, screenName: String) {
        gaProductImpressionInternal(context, ecommCatalogProducts(items), productList, screenName)
    }

    fun gaOrderProductImpression(context: Context, items: List<kt_OrderItem>, productList: String, screenName: String) {
        gaProductImpressionInternal(context, ecommOrderProducts(items), productList, screenName)
    }

    private fun gaProductImpressionInternal(context: Context, products: List<Product>, productList: String, screenName: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(screenName)

        // Impressions are attached to a screen view hit rather than an event hit.
        val productImpressions = HitBuilders.ScreenViewBuilder()
        for (product in products) productImpressions.addImpression(product, productList)

        // The block flag is checked first, so it suppresses impressions even when products is
        // non-empty.
        if (Constants.BLOCK_GA_IMPRESSION_EVENTS) {
            Log.i(TAG, "BLOCKING GA IMPRESSIONS")
        } else if (Tools.notEmpty(products)) {
            sendGaEvent(tracker, productImpressions)
        } else {
            Log.d(TAG, "No product impressions to post")
        }
    }

    fun gaAddressDropdownClose(context: Context, applied: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        // No label is sent; the action alone carries the outcome, e.g. "Address Dropdown-Apply".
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


    fun gaAddressDropdownStoreSelected(context: Context, oldStore: Int, newStore: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        // An oldStore of -1 is reported as 0, e.g. -1 and 42 give the label "0 to 42".
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_DROPDOWN_CHANGE, (if (oldStore == -1) 0 else oldStore).toString() + " to " + newStore)
    }

    fun gaAddressDropdownFulfillmentSelected(context: Context, type: Tools.FulfillmentType) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Address Dropdown")
        // Every type other than DELIVERY is labelled as pickup.
        val typeStr = if (type == Tools.FulfillmentType.DELIVERY) GA_LABEL_DELIVERY else GA_LABEL_PICKUP
        sendGaEvent(tracker, GA_CATEGORY_ADDRESS, GA_ACTION_SHOPPING_MODE_CHANGE, typeStr)
    }

    fun gaPickupMapSort(context: Context, sortOption: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Selection")
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_SORT_SELECTION, "Sort by " + sortOption)
    }

    fun gaPickupMapStoreSelect(context: Context, oldStoreId: String, newStoreId: String, cartFull: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Store Selection")
        // Example label: "12 to 15-Cart Full".
        sendGaEvent(tracker, GA_CATEGORY_STORE, GA_ACTION_STORE_SELECT, oldStoreId + " to " + newStoreId + "-" + if (cartFull) GA_LABEL_CART_FULL else GA_LABEL_CART_EMPTY)
    }

    fun gaBrowseFacetDrawer(context: Context, facets: List<Facet>, state: FacetDrawer, appliedFacets: List<Facet>?) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        // The when below covers every FacetDrawer value, so action is always reassigned before
        // use.
        var action = ""
        when (state) {
            FacetDrawer.OPENED -> action = GA_ACTION_FILTER_OPEN
            FacetDrawer.DISMISSED -> action = GA_ACTION_FILTER_DISMISS
            FacetDrawer.APPLIED -> action = GA_ACTION_FILTER_APPLY
            FacetDrawer.RESET -> action = GA_ACTION_FILTER_RESET
        }
        // Only an APPLIED state with a non-null, non-empty facet list gets a label; every other
        // case sends an empty label.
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

    fun gaBrowseFacetOption(context: Context, facets: List<Facet>, selected: Boolean, facetGroup: String, facetOption: String) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(generateBrowseScreenName(facets))
        val action = "Facet " + if (selected) "Selected" else "Unselected"
        val category = GA_CATEGORY_BROWSE
        val label = GA_LABEL_FACET_TYPE_PREFIX + facetGroup + GA_LABEL_FACET_PREFIX + facetOption
        sendGaEvent(tracker, category, action, label)
    }


    fun gaShippingServiceOnlyModalDisplayed(context: Context, address: Address) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Shipping Service Only Modal")
        // The label holds the full formatted address the modal was shown for.
        sendGaEvent(tracker, GA_CATEGORY_MODALS, "Shipping Service Only" + GA_ACTION_MODAL_DISPLAYED, address.formattedFullAddress)
    }

    fun gaShippingServiceOnlyModalClosed(context: Context, address: Address, accepted: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName("Shipping Service Only Modal")
        val action = "Shipping Service Only" + if (accepted) GA_ACTION_MODAL_ACCEPTED else GA_ACTION_MODAL_DECLINED
        sendGaEvent(tracker, GA_CATEGORY_MODALS, action, address.formattedFullAddress)
    }

    fun gaProceedToCheckoutStoreSummary(context: Context, isGift: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        // This is the only event here that passes setNonInteractionToFalse = true.
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, "Cart-Proceed to Checkout", if (isGift) GA_LABEL_GIFT else GA_LABEL_CHECKOUT, setNonInteractionToFalse = true)
    }


    fun gaCartBack(context: Context) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        sendGaEvent(tracker, GA_CATEGORY_NAVIGATION, GA_CATEGORY_CART + GA_LABEL_BACK)
    }

    fun gaCartStoreError(context: Context, errorText: String, store_id: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        // Example label: "Out of stock|store-7".
        val label = "$errorText|store-$store_id"
        sendGaEvent(tracker, GA_CATEGORY_CART, GA_ACTION_CART_ERRORS_DISPLAYED, label)
    }

    fun gaCartQuantityChange(context: Context, itemId: Int, masterItemId: Int, storeId: Int, oldQuantity: Int, newQuantity: Int, added: Boolean) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        // Example label: "CatalogItem:5|Variant:9|Store:3|OldQuantity:1|NewQuantity:2".
        val label = GA_LABEL_CATALOG_ITEM_PREFIX + itemId + "|Variant:" + masterItemId + "|Store:" + storeId + "|OldQuantity:" + oldQuantity + "|NewQuantity:" + newQuantity
        sendGaEvent(tracker, GA_CATEGORY_CART, if (added) GA_ACTION_QUANTITY_INCREMENT else GA_ACTION_QUANTITY_DECREMENT, label)
    }

    fun gaCartProductRemoved(context: Context, catalogItemId: Int, masterItemId: Int, storeId: Int) {
        val tracker = getDefaultTracker(context)!!
        tracker.setScreenName(GA_CATEGORY_CART)
        // Same layout as the quantity label without the quantities, e.g.
        // "CatalogItem:5|Variant:9|Store:3".
        val label = GA_LABEL_CATALOG_ITEM_PREFIX + catalogItemId + "|Variant:" + masterItemId + "|" + GA_LABEL_STORE_PREFIX + storeId
        sendGaEvent(tracker, GA_CATEGORY_CART, GA_ACTION_ITEM_REMOVED, label)
    }
}
