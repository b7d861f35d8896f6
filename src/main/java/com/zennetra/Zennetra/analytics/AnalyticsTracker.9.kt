package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Badge
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.EventStreamEcommerce
import com.zennetra.Zennetra.model.EventStreamEvent
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.RecentSearch
import com.zennetra.Zennetra.storeui.LastCall
import com.zennetra.Zennetra.storeui.StoreToggle
import com.zennetra.Zennetra.util.Tools
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.LinkedHashMap

// Members of the object declared elsewhere:
// fun sendTrackerEvent(tracker: Tracker, category: String, action: String, label: String? = null, eventValue: Long? = null, products: ArrayList<*>? = null, productAction: ProductAction? = null, eventProductAction: EventStreamProductAction? = null, impressions: ArrayList<*>? = null, advertising: EventStreamAdvertising? = null, nonInteraction: Boolean = false)
// fun sendScreenView(context: Context, screenName: String, referrer: String?, item: CatalogItem? = null)
// fun getTracker(context: Context): Tracker?
// fun buildFacetSummary(facets: List<Facet>): String
// fun buildSearchUrl(facets: List<Facet>): String
// fun buildCartContents(): List<EventStreamEvent.CartContent>
// fun formatTimestamp(): String
// fun buildYourStore(): EventStreamEvent.YourStore
// fun sendShelfImpression(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int = 0, searchTerm: String? = null, rank: Int? = null, sponsoredFlag: Boolean = false, customFields: LinkedHashMap<String, String>? = null)
// fun sendShelfClick(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int = 0, searchTerm: String? = null, rank: Int? = null, sponsoredFlag: Boolean = false, customFields: LinkedHashMap<String, String>? = null)
// fun sendEvent(event: EventStreamEvent)
@Instrumented
object AnalyticsTracker {

    @JvmStatic
    fun trackScreenView(context: Context, screenName: String, referrer: String?) {
        // No catalog item is passed, so the item argument takes its default of null.
        sendScreenView(context, screenName, referrer)
    }

    // --- Account ---

    fun trackAccountDetails(context: Context) {
        // getTracker returning null throws NullPointerException here. The screen name is set
        // before sendTrackerEvent runs, and every Tracker-based method below follows the same
        // pattern.
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendTrackerEvent(tracker, "Navigation", "Account", "Account Details")
    }

    fun trackAddressBook(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendTrackerEvent(tracker, "Navigation", "Account", "Address Book")
    }

    fun trackContactCs(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Account")
        sendTrackerEvent(tracker, "Navigation", "Account", "Contact CS")
    }

    // --- Search ---

    fun trackSearch(context: Context, query: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Search")
        sendTrackerEvent(tracker, "Search", "Free Text", query)
    }

    // --- Header ---

    fun trackHeaderAddressDropdown(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        // The screen name is embedded in the action, so "Home" gives "Header-Home".
        sendTrackerEvent(tracker, "Navigation", "Header-$screenName", "Address Dropdown")
    }

    fun trackHeaderCart(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Navigation", "Header-$screenName", "Cart")
    }

    // --- Last Call ---

    fun trackLastCallDismissed(context: Context, screen: LastCall.Screen) {
        // This method does not call setScreenName, so the event goes out under whatever screen
        // name the tracker already holds.
        val tracker = getTracker(context)!!
        // Every screen other than PDP is reported as "Cart".
        val screenStr = if (screen == LastCall.Screen.PDP) "PDP" else "Cart"
        sendTrackerEvent(tracker, "Last Call", "Last Call Modal Dismissed-$screenStr", "Last Call Modal")
    }

    // --- Shipping Only Modal ---

    fun trackShippingOnlyDisplayed(context: Context, address: Address) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Shipping Service Only Modal")
        // The label carries the full formatted address.
        sendTrackerEvent(tracker, "Modals", "Shipping Service Only - Displayed", address.formattedFullAddress)
    }

    fun trackShippingOnlyAccepted(context: Context, address: Address, accepted: Boolean) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Shipping Service Only Modal")
        // The action becomes "Shipping Service Only - Accepted" or "Shipping Service Only -
        // Declined".
        val action = if (accepted) "Accepted" else "Declined"
        sendTrackerEvent(tracker, "Modals", "Shipping Service Only - $action", address.formattedFullAddress)
    }

    // --- Password ---

    fun trackChangePasswordCancel(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Change Password")
        // No label is passed, so it takes the default of null.
        sendTrackerEvent(tracker, "Navigation", "Change Password-Cancel")
    }

    fun trackChangePasswordUpdate(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Change Password")
        sendTrackerEvent(tracker, "Navigation", "Change Password-Update")
    }

    // --- Facebook Merge ---

    fun trackFacebookMergePasswordReset(context: Context, screenName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        sendTrackerEvent(tracker, "Navigation", "Facebook Signup Account Merge Password Confirmation", "Password Reset")
    }

    fun trackFacebookMergeResult(context: Context, screenName: String, success: Boolean, userId: Int) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        val action = if (success) "Success" else "Failure"
        // The action ends in "Success" or "Failure", and the label is "UserID:" plus the id, for
        // example "UserID:42".
        sendTrackerEvent(tracker, "Account", "Facebook Signup Account Merge Password Confirmation $action", "UserID:$userId")
    }

    // --- Gifting ---

    fun trackGiftingScheduling(context: Context) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Gifting Checkout Details")
        sendTrackerEvent(tracker, "Navigation", "Gifting Checkout", "Gifting Checkout Scheduling")
    }

    fun trackGiftingCheckout2(context: Context, desitination: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName("Gifting Checkout Details")
        sendTrackerEvent(tracker, "Navigation", "Gifting Checkout", desitination)
    }

    // --- Variant ---

    fun trackVariantSelected(context: Context, catalogItemId: String, masterItemId: String, screenName: String, imageUrl: String, isVariantImage: Boolean) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(screenName)
        // An example label is "CatalogItem:12|Variant:34|ImageType:Variant|Image:" followed by the
        // URL. ImageType is "Catalog" when isVariantImage is false.
        sendTrackerEvent(tracker, "Product", "Variant Selected",
            "CatalogItem:${catalogItemId}|Variant:${masterItemId}|ImageType:${if (isVariantImage) "Variant" else "Catalog"}|Image:$imageUrl")
    }

    // --- Filter Menu (Browse) ---

    enum class BannerAction { OPENED, DISMISSED, APPLIED, RESET }

    fun trackFilterMenu(context: Context, facets: List<Facet>, state: BannerAction, appliedFacets: List<Facet>?) {
        val tracker = getTracker(context)!!
        // The screen name is the search URL built from the current facets, so browse events are
        // keyed by the filtered view.
        tracker.setScreenName(buildSearchUrl(facets))
        // The verbs are not uniform. OPENED gives "Filter Menu Opened", while the others give
        // "Filter Menu Dismiss", "Filter Menu Apply" and "Filter Menu Reset". The exhaustive when
        // means a new BannerAction must add a branch here.
        val verb = when (state) {
            BannerAction.OPENED -> "Opened"
            BannerAction.DISMISSED -> "Dismiss"
            BannerAction.APPLIED -> "Apply"
            BannerAction.RESET -> "Reset"
        }
        // A label is built only for APPLIED with a non-empty facet list. Every other case sends an
        // empty string, not null.
        val label = if (state == BannerAction.APPLIED && appliedFacets != null && appliedFacets.isNotEmpty()) {
            buildFacetSummary(appliedFacets)
        } else { "" }
        sendTrackerEvent(tracker, "Browse", "Filter Menu $verb", label)
    }

    // --- Facet Drawer ---

    fun trackFacetDrawer(context: Context, facets: List<Facet>, isOpened: Boolean, facetGroup: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        sendTrackerEvent(tracker, "Browse", "Facet Drawer ${if (isOpened) "Opened" else "Closed"}", facetGroup)
    }

    // --- Facet Selected ---

    fun trackFacetSelected(context: Context, facets: List<Facet>, isSelected: Boolean, facetGroup: String, facetOption: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        // An example label is "FacetType:Color|Facet:Red". Unselecting sends the action "Facet
        // Unselected".
        sendTrackerEvent(tracker, "Browse", "Facet ${if (isSelected) "Selected" else "Unselected"}",
            "FacetType:$facetGroup|Facet:$facetOption")
    }

    // --- Sort ---

    fun trackSortApplied(context: Context, facets: List<Facet>, sortName: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName(buildSearchUrl(facets))
        sendTrackerEvent(tracker, "Browse", "Sort Applied", sortName)
    }

    // --- Filter Pill ---

    fun trackPillApplied(context: Context, screenName: String, pillName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        // The action is prefixed with the screen name, for example "Search-Filter Pill
        // Application".
        sendTrackerEvent(tracker, "Browse", "$screenName-Filter Pill Application", pillName)
    }

    // --- Shelf ---

    fun trackShelfViewMore(context: Context, screenName: String, category: String, shelfName: String) {
        val tracker = getTracker(context)!!; tracker.setScreenName(screenName)
        // The caller's category is used as the event category here instead of a fixed one.
        sendTrackerEvent(tracker, category, "Shelf View More", "ShelfName:$shelfName")
    }

    // --- List Impression ---

    fun trackListImpression(screenName: String, position: Int, listName: String, shelfPosition: Int, catalogItems: List<CatalogItem>) {
        val cart = StoreToggle.ops
        val match = cart.cartMatchesSelection()
        // Sticky store ids are read only when the cart matches the selection. Otherwise
        // stickyCartStoreIds is sent as null.
        val cartStores = if (match) cart.stickyStoreIds() else null

        // All catalog items go into a single list-impression entry, not one entry per item.
        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            eventSource = "ecommerce",
            screenName = screenName,
            ecommerce = EventStreamEcommerce(
                listImpressions = listOf(EventStreamEcommerce.getListImpressions(position, shelfPosition, catalogItems, listName)),
                cartMatchesSelectedStore = match,
                stickyCartStoreIds = cartStores
            ),
            yourStore = buildYourStore(),
            cartContents = buildCartContents()
        )
        sendEvent(firebaseEvent)
    }

    // ============================================================
    // Recent Search
    // ============================================================

    private val recentSearchDelimiter: String
    private val dashSeparator: String

    fun trackRecentSearchSelected(context: Context, index: Int, destinationUri: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")
        // The label reads "Index:2", then recentSearchDelimiter, then "Destination:" and the URI.
        sendTrackerEvent(tracker, "Search", "Recent Search Selected", "Index:${index}${recentSearchDelimiter}Destination:$destinationUri")
    }

    fun trackRecentSearchesDismissed(context: Context, recentSearches: List<RecentSearch>?) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Search")
        val details = StringBuilder()
        if (recentSearches != null) {
            // An empty list gives the range 0..-1, so the loop never runs. Separators go only
            // between entries, so three searches give "a<sep>b<sep>c". A null list gives an empty
            // label.
            for (i in 0..recentSearches.size - 1) {
                details.append(recentSearches[i].clickUrl)
                if (i < recentSearches.size - 1) details.append(dashSeparator)
            }
        }
        sendTrackerEvent(tracker, "Search", "Recent Searches Dismissed", details.toString())
    }

    // ============================================================
    // Shelf / Carousel
    // ============================================================

    fun trackShelfImpression(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int) {
        // The shelf wrappers rely on the defaults in sendShelfImpression and sendShelfClick. An
        // unset shelfPosition is 0, rank and searchTerm are null, sponsoredFlag is false and
        // customFields is null.
        sendShelfImpression(screenName, listName, viewType, catalogItem, position)
    }

    fun trackShelfImpressionIndexed(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int) {
        sendShelfImpression(screenName, listName, viewType, catalogItem, position, shelfPosition)
    }

    fun trackShelfImpressionWithSearch(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, searchTerm: String?) {
        sendShelfImpression(screenName, listName, viewType, catalogItem, position, shelfPosition, searchTerm)
    }

    fun trackShelfClick(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int) {
        // A click from this overload always reports shelfPosition 0.
        sendShelfClick(screenName, listName, viewType, catalogItem, position)
    }

    fun trackShelfClickIndexed(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, searchTerm: String?) {
        sendShelfClick(screenName, listName, viewType, catalogItem, position, shelfPosition, searchTerm)
    }

    // ============================================================
    // Product Impression
    // ============================================================

    enum class ViewType(val label: String) {
        /**
         * The lower-case label, not the enum name, is sent as shelfType.
         */
        SHELF("shelf"),
        GRID("grid")
    }

    fun trackProductImpression(screenName: String, listName: String, viewType: ViewType, catalogItem: CatalogItem, position: Int, shelfPosition: Int, listId: String?, rank: Int?, sponsoredFlag: Boolean, customFields: LinkedHashMap<String, String>?) {
        // This call is made before the event is built.
        catalogItem.checkForSponsoredImpression()
        // Nullable item fields are flattened to defaults: empty strings, variantId 0, and the
        // label of the first badge or "". listId null becomes "". Columns are fixed at 1 and
        // enabled at true. The sponsored parameter and the item's own isSponsored are sent as
        // separate fields.
        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            eventSource = "ecommerce",
            eventAction = "realImpression",
            screenName = screenName,
            ecommerce = EventStreamEcommerce(
                customFields = customFields,
                impressions = listOf(EventStreamEcommerce.RealtimeProductImpression(
                    listId = listId ?: "",
                    rank = rank,
                    name = listName,
                    shelfIndex = shelfPosition,
                    shelfType = viewType.label,
                    columns = 1,
                    enabled = true,
                    sponsored = sponsoredFlag,
                    products = listOf(EventStreamEcommerce.RealtimeProduct(
                        brandName = catalogItem.brandName ?: "",
                        categoryPath = Tools.getCategoryPathString(catalogItem.categoryPath),
                        badge = catalogItem.badges?.firstOrNull()?.label ?: "",
                        catalogItemId = catalogItem.catalogItemId,
                        variantId = catalogItem.displayVariant?.variantId ?: 0,
                        availabilityBitmask = catalogItem.availabilityBitmask,
                        isSaleItem = catalogItem.isDeal,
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
        // The top-level eventSource is the caller's category, while the campaign model always
        // carries "campaign" as its own eventSource.
        val firebaseEvent = EventStreamEvent(
            timestamp = formatTimestamp(),
            eventSource = category,
            eventAction = action,
            screenUrl = url,
            campaignModel = EventStreamEvent.CampaignModel(
                eventSource = "campaign",
                campaignSource = source,
                campaignMedium = medium,
                campaignName = campaign,
                campaignContent = content,
                campaignKeyword = term,
                advertisingId = advertisingId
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
        // The label reads "Help Center|StoreOrderID:" followed by the id, for example "Help
        // Center|StoreOrderID:123".
        sendTrackerEvent(tracker, "Navigation", "Store Order Cancel/Reschedule", "Help Center|StoreOrderID:$storeOrderID")
    }

    fun trackStoreOrderCancelReason(context: Context, storeOrderID: String, reasonId: String, status: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")
        val details = "StoreOrderID:$storeOrderID|CancellationReason:$reasonId"
        // Unlike the other cancel events, this one uses the flow name as its category. The status
        // goes into the action, so "Confirmed" gives "Store Order Cancel Confirmed".
        sendTrackerEvent(tracker, "Store Order Cancel/Reschedule", "Store Order Cancel $status", details)
    }

    fun trackStoreOrderCancelExpired(context: Context, storeOrderID: String) {
        val tracker = getTracker(context)!!
        tracker.setScreenName("Cancel/Reschedule")
        sendTrackerEvent(tracker, "Navigation", "Store Order Cancel/Reschedule Expired", "Help Center|StoreOrderID:$storeOrderID")
    }

}
