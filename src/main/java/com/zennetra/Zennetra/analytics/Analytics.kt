/*
 * Each public method picks a fixed category and action, builds a pipe-separated label from its
 * arguments, and hands them to send, which also sets the screen name when one is given. The
 * screen-view overloads also call AnalyticsTracker.trackScreenView directly. Several methods only
 * forward to another one under a second name. The gift flag is the only state the object keeps
 * between calls.
 */
package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.util.ReviewTools

/**
 * The newer tracking facade. Every call goes out through [AnalyticsTracker]'s GA tracker and
 * event-stream sender (sendHit), under the screen name it is given.
 */
object Analytics {

    @JvmField
    val instance: Analytics = this

    /**
     * Only the constant names reach the hits, for example ListType.GRID becomes "ListType:GRID".
     * Some enums share constant names but are separate types, so each overload accepts only its
     * own type.
     */
    enum class ListType { GRID, SHELF, LIST }
    enum class GridType { GRID, SHELF }
    enum class ContentType { SHELF, GRID }
    enum class Screen { WELCOME, DRINKS, ADDRESS }
    enum class FacetTrigger { OPENED, APPLIED, RESET }
    enum class FacetChangeType { OPENED, APPLIED, RESET }
    enum class GiftingGuideStep { WELCOME, ADDRESS, DRINKS, SUBCATEGORY, OCCASION, PRICE_RANGE }
    enum class GiftingGuideScreen { LOADING }
    enum class GiftGuideStep { RESULTS }
    enum class Event { DRINK_SUBCATEGORIES }

    /**
     * A null context falls back to the App instance. When no tracker is returned, the hit is
     * dropped without any error. A null screenName leaves the tracker's screen name unchanged
     * before sendHit, and the label may be null.
     */
    private fun send(context: Context?, screenName: String?, category: String, action: String, label: String? = null) {
        val tracker = AnalyticsTracker.getTracker(context ?: App.getInstance()) ?: return
        if (screenName != null) tracker.setScreenName(screenName)
        AnalyticsTracker.sendHit(tracker, category, action, label)
    }

    /**
     * Each facet becomes "FT:<label>|F:<selected values>", and facets are joined with ";". For
     * example, a facet "Price" with values 10 and 20 selected gives "FT:Price|F:10,20". Options
     * whose selected flag is false or null are left out, and a null or empty list gives "".
     */
    private fun facetLabel(facets: List<Facet>?): String =
        facets.orEmpty().joinToString(";") { facet ->
            "FT:" + facet.label + "|F:" + facet.options.orEmpty().filter { it.selected == true }.joinToString(",") { it.value.toString() }
        }

    // ----- screens and navigation -----

    fun trackScreen(screenName: String) = AnalyticsTracker.trackScreenView(App.getInstance(), screenName)

    /**
     * Uses the enum name, so Screen.WELCOME is tracked as the screen "WELCOME".
     */
    fun trackScreen(screen: Screen) = trackScreen(screen.name)

    /**
     * Records the screen view and also sends a Navigation/Screen hit whose label is
     * "Session:<session>". A null session reads "Session:null".
     */
    fun trackScreen(context: Context, screenName: String, session: Any?) {
        AnalyticsTracker.trackScreenView(context, screenName)
        send(context, screenName, "Navigation", "Screen", "Session:$session")
    }

    fun trackScreenView(screenName: String) = AnalyticsTracker.trackScreenView(App.getInstance(), screenName)

    /**
     * Same pair of calls as the session overload, with the label "UserID:<userId>".
     */
    fun trackScreenView(context: Context, screenName: String, userId: Any?) {
        AnalyticsTracker.trackScreenView(context, screenName)
        send(context, screenName, "Navigation", "Screen", "UserID:$userId")
    }

    /**
     * fromScreen is used both as the screen name and in the label, for example
     * "Tab:Cart|From:Home".
     */
    fun trackTabSelected(context: Context, tab: String, fromScreen: String) =
        send(context, fromScreen, "Navigation", "Tab Selected", "Tab:$tab|From:$fromScreen")

    /**
     * When fromScreen is null, no screen name is set and the label reads
     * "From:null|To:<toScreen>".
     */
    fun trackBackPressed(context: Context, toScreen: String, fromScreen: String?) =
        send(context, fromScreen, "Navigation", "Back", "From:$fromScreen|To:$toScreen")

    fun trackAddressSwitcherOpened(context: Context, screenName: String) =
        send(context, screenName, "Navigation", "Address Switcher Opened")

    fun trackCartOpened(context: Context, screenName: String) = send(context, screenName, "Navigation", "Cart Opened")

    fun trackOrderSummaryOpened(context: Context) = send(context, "Order Summary", "Navigation", "Order Summary Opened")

    fun trackReorder(context: Context) = send(context, "Order History", "Navigation", "Reorder")

    fun trackReviewsOpened(context: Context, screenName: String, orderId: Int) =
        send(context, screenName, "Order / Product Review", "Reviews Opened", "OrderID:$orderId")

    fun trackBarcodeScannerOpened(context: Context) = send(context, "Barcode Scanner", "Navigation", "Barcode Scanner Opened")

    /**
     * There is no context here, so send falls back to the App instance.
     */
    fun trackLearnMoreTap() = send(null, "Barcode Learn More", "Navigation", "Learn More Tapped")

    fun trackSearchSubmitted(context: Context, query: String?) = send(context, "Search", "Search", "Search Submitted", query)

    /**
     * A null result list counts as 0, for example "Query:gin|Results:0".
     */
    fun trackSearchResults(query: String?, searchResults: List<*>?) =
        send(null, "Search", "Search", "Search Results", "Query:$query|Results:${searchResults?.size ?: 0}")

    // ----- facets and sorting -----

    fun trackFacetChange(currentFacets: List<Facet>, type: FacetChangeType, newFacets: List<Facet>?) =
        send(null, null, "Facets", "Facets ${type.name.lowercase().replaceFirstChar { it.uppercase() }}",
            "From:${facetLabel(currentFacets)}|To:${facetLabel(newFacets)}")

    /**
     * The action is built from the enum name with only its first letter capitalised, so APPLIED
     * becomes "Facets Applied". The label is "From:<old facets>|To:<new facets>" in facetLabel's
     * format, and no screen name is set.
     */
    fun trackFacetChange(context: Context, currentFacets: List<Facet>, trigger: FacetTrigger, newFacets: List<Facet>?) =
        send(context, null, "Facets", "Facets ${trigger.name.lowercase().replaceFirstChar { it.uppercase() }}",
            "From:${facetLabel(currentFacets)}|To:${facetLabel(newFacets)}")

    /**
     * The sort comes before the facet label, for example "Sort:price|FT:Brand|F:7". Both sort
     * overloads send the same action.
     */
    fun trackSortChange(facets: List<Facet>?, sort: String) =
        send(null, null, "Facets", "Sort Applied", "Sort:$sort|${facetLabel(facets)}")

    fun trackSortSelected(context: Context, facets: List<Facet>?, sort: String?) =
        send(context, null, "Facets", "Sort Applied", "Sort:$sort|${facetLabel(facets)}")

    /**
     * A null categoryName sends the hit with no label.
     */
    fun trackPillClick(screenName: String, categoryName: String?) =
        send(null, screenName, "Navigation", "Pill Clicked", categoryName)

    // ----- products and shelves -----

    fun trackProductClick(
        screenName: String, listName: String, listType: ListType, brand: String?, categoryPath: String?,
        catalogItemBadge: String?, catalogItemId: Int, catalogItemVariantId: Int?, availabilityFlag: Int?,
        isDeal: Boolean, isSponsored: Boolean, label: String?, price: String?, imgUrl: String?,
        clickEventUrl: String?, positionOnScreen: Int, searchTerm: String? = null
    ) = send(null, screenName, "ecommerce", "click",
        "ProductList:$listName|ListType:${listType.name}|CatalogItem:$catalogItemId|Variant:$catalogItemVariantId|Position:$positionOnScreen" +
            "|Sponsored:$isSponsored" + (searchTerm?.let { "|Search:$it" } ?: ""))

    /**
     * Builds the same label as the list-based trackProductClick, and only the action differs. For
     * example:
     * "ProductList:Home|ListType:GRID|CatalogItem:12|Variant:null|Position:3|Sponsored:false|Search:gin".
     * The "|Search:" part is added only when searchTerm is not null.
     */
    fun trackProductImpression(
        screenName: String, listName: String, listType: ListType, brand: String?, categoryPath: String?,
        catalogItemBadge: String?, catalogItemId: Int, catalogItemVariantId: Int?, availabilityFlag: Int?,
        isDeal: Boolean, isSponsored: Boolean, label: String?, price: String?, imgUrl: String?,
        impressionEventUrl: String?, positionOnScreen: Int, searchTerm: String? = null
    ) = send(null, screenName, "ecommerce", "impression",
        "ProductList:$listName|ListType:${listType.name}|CatalogItem:$catalogItemId|Variant:$catalogItemVariantId|Position:$positionOnScreen" +
            "|Sponsored:$isSponsored" + (searchTerm?.let { "|Search:$it" } ?: ""))

    /**
     * The grid and shelf overloads put Row and Column in place of Position and add no search term,
     * for example
     * "ProductList:42|ListType:SHELF|CatalogItem:12|Variant:7|Row:0|Column:2|Sponsored:true".
     */
    fun trackProductClick(
        screenName: String, contentParentId: String?, type: ContentType, brandName: String?, categoryPath: String?,
        badge: String?, catalogItemId: Int, variantId: Int?, availabilityBitmask: Int?, isOnSale: Boolean,
        isSponsored: Boolean, productName: String?, productPrice: String?, imageURL: String?, eventUrl: String?,
        rowIndex: Int, columnIndex: Int, destinationURL: String?, categoryId: Int?, optimizerMetadata: Map<String, String>?
    ) = send(null, screenName, "ecommerce", "click",
        "ProductList:$contentParentId|ListType:${type.name}|CatalogItem:$catalogItemId|Variant:$variantId|Row:$rowIndex|Column:$columnIndex|Sponsored:$isSponsored")

    /**
     * Impression counterpart of the row and column click, with the same label.
     */
    fun trackProductImpression(
        screenName: String, contentParentId: String?, type: ContentType, brandName: String?, categoryPath: String?,
        badge: String?, catalogItemId: Int, variantId: Int?, availabilityBitmask: Int?, isOnSale: Boolean,
        isSponsored: Boolean, productName: String?, productPrice: String?, imageURL: String?, eventUrl: String?,
        rowIndex: Int, columnIndex: Int, destinationURL: String?, categoryId: Int?, optimizerMetadata: Map<String, String>?
    ) = send(null, screenName, "ecommerce", "impression",
        "ProductList:$contentParentId|ListType:${type.name}|CatalogItem:$catalogItemId|Variant:$variantId|Row:$rowIndex|Column:$columnIndex|Sponsored:$isSponsored")

    fun trackShelfLinkClick(screenName: String, category: String, shelfName: String) =
        send(null, screenName, category, "Shelf Link Clicked", shelfName)

    fun trackShelfViewAllClicked(screenName: String, category: String, shelfName: String) =
        send(null, screenName, category, "Shelf View All Clicked", shelfName)

    /**
     * The flag picks the action, "Product Favorited" or "Product Unfavorited". The item id goes in
     * the label.
     */
    fun trackFavorite(screenName: String, catalogItemId: Int, isFavorite: Boolean) =
        send(null, screenName, "Favorites", if (isFavorite) "Product Favorited" else "Product Unfavorited", "CatalogItem:$catalogItemId")

    /**
     * Forwards to trackFavorite, so both names produce identical hits.
     */
    fun trackFavoriteToggle(screenName: String, catalogItemId: Int, isChecked: Boolean) = trackFavorite(screenName, catalogItemId, isChecked)

    /**
     * The category is "Brand Page", and the availability flag picks the action.
     */
    fun trackItemAvailability(screenName: String, brandId: Int, catalogItemId: Int, available: Boolean) =
        send(null, screenName, "Brand Page", if (available) "Item Available" else "Item Unavailable", "BrandID:$brandId|CatalogItem:$catalogItemId")

    fun trackRemoveFromRegistry(catalogItemId: Int, isFromRegistry: Boolean) =
        send(null, "Registry", "Registry", "Removed From Registry", "CatalogItem:$catalogItemId|FromRegistry:$isFromRegistry")

    fun logReviewsItemSelected(screenName: String, catalogItemId: String) =
        send(null, screenName, "PDP Reviews", "Review Item Selected", catalogItemId)

    /**
     * The label is "<sort display name>|<item id>", and a null sort reads "null|<id>".
     */
    fun logReviewsSortChanged(screenName: String, catalogItemId: String, sort: ReviewTools.Sort?) =
        send(null, screenName, "PDP Reviews", "Review Sort", "${sort?.displayName}|$catalogItemId")

    // ----- banners and video ads -----

    private fun bannerLabel(placement: String?, title: String, group: String, variant: String, clickUrl: String, category: Int?) =
        "Placement:$placement|Title:$title|Group:$group|Variant:$variant|URL:$clickUrl|Category:$category"

    /**
     * Impression, click and dismiss all share bannerLabel. A null placement or category is printed
     * as "null".
     */
    fun trackBannerImpression(screenName: String, placement: String?, impressionEventUrl: String?, title: String, group: String,
                              variant: String, clickUrl: String, category: Int?) =
        send(null, screenName, "Banners", "Banner Impression", bannerLabel(placement, title, group, variant, clickUrl, category))

    fun trackBannerClick(screenName: String, placement: String?, clickEventUrl: String?, title: String, group: String,
                         variant: String, clickUrl: String, category: Int?) =
        send(null, screenName, "Banners", "Banner Clicked", bannerLabel(placement, title, group, variant, clickUrl, category))

    /**
     * Forwards to trackBannerClick, so both names send "Banner Clicked".
     */
    fun trackBannerClicked(screenName: String, placement: String?, clickEventUrl: String?, title: String, group: String,
                           variant: String, clickUrl: String, category: Int?) =
        trackBannerClick(screenName, placement, clickEventUrl, title, group, variant, clickUrl, category)

    fun trackBannerDismiss(screenName: String, placement: String?, title: String, group: String, variant: String,
                           clickUrl: String, category: Int?) =
        send(null, screenName, "Banners", "Banner Dismissed", bannerLabel(placement, title, group, variant, clickUrl, category))

    /**
     * Forwards to trackBannerDismiss, so both names send "Banner Dismissed".
     */
    fun trackBannerClosed(screenName: String, placement: String?, title: String, group: String, variant: String,
                          clickUrl: String, category: Int?) = trackBannerDismiss(screenName, placement, title, group, variant, clickUrl, category)

    fun trackVideoAdClicked(screenName: String, placement: String, video: Any?) =
        send(null, screenName, "Video Ads", "Video Ad Clicked", "Placement:$placement|Video:$video")

    fun trackVideoCtaClick(screenName: String, placement: String, video: Any?) =
        send(null, screenName, "Video Ads", "Video CTA Clicked", "Placement:$placement|Video:$video")

    // ----- onboarding, address and account -----

    fun trackOnboardingStart(screen: Screen) = send(null, screen.name, "Onboarding", "Onboarding Started")

    /**
     * The step number is sent as given, for example "Step:2". The sign-up variant uses the same
     * format.
     */
    fun trackLoginStep(step: Int) = send(null, "Onboarding", "Onboarding", "Login Step", "Step:$step")

    fun trackSignUpStep(step: Int) = send(null, "Onboarding", "Onboarding", "Sign Up Step", "Step:$step")

    /**
     * Page indexes go out as given, for example "From:0|To:1".
     */
    fun trackPageChange(from: Int, to: Int) = send(null, "Onboarding", "Onboarding", "Page Changed", "From:$from|To:$to")

    fun trackGuestBrowse() = send(null, "Onboarding", "Onboarding", "Guest Browse")

    /**
     * Four values joined into one label under the "Onboarding" screen.
     */
    fun trackGuestOnboarding(addressEntered: Boolean, address: String, addressAndRegistrationSkipped: Boolean, isGifting: Boolean) =
        send(null, "Onboarding", "Onboarding", "Guest Onboarding",
            "AddressEntered:$addressEntered|Address:$address|Skipped:$addressAndRegistrationSkipped|Gifting:$isGifting")

    /**
     * The label starts with the serviceability state. A null address appends "null", for example
     * "Not Serviceable|null".
     */
    fun trackAddressSelected(address: Address?, isServiceable: Boolean) =
        send(null, "Onboarding", "Address", "Address Selected",
            (if (isServiceable) "Serviceable" else "Not Serviceable") + "|" + address?.formattedFullAddress)

    fun trackAddressComingSoon(screenName: String) = send(null, screenName, "Address", "Address Coming Soon")

    /**
     * The confirmed flag picks the action, and the label is "Source:<source>|Address:<address>".
     */
    fun trackAddressConfirm(screenName: String, confirmed: Boolean, address: String, source: String) =
        send(null, screenName, "Address", if (confirmed) "Address Confirmed" else "Address Not Confirmed", "Source:$source|Address:$address")

    // ----- gifting -----

    fun trackGiftChecked(screenName: String, source: String) = send(null, screenName, "Gifting", "Gift Checked", "Source:$source")

    fun trackGiftUnchecked(screenName: String, source: String) = send(null, screenName, "Gifting", "Gift Unchecked", "Source:$source")

    fun trackGiftModeEnabled(screenName: String, source: String) = send(null, screenName, "Gifting", "Gift Mode Enabled", "Source:$source")

    fun trackGiftModeDisabled(screenName: String, source: String) = send(null, screenName, "Gifting", "Gift Mode Disabled", "Source:$source")

    /** The cart's gift state as last set by the gift screens. */
    var isGift = false
        /**
         * Only setGiftFlag writes this value. setGiftTracking sends a hit but leaves it unchanged.
         */
        private set

    fun setGiftFlag(isGift: Boolean) { this.isGift = isGift }

    /**
     * The state is part of the action name, "Gifting Toggled On" or "Gifting Toggled Off", and no
     * label is sent.
     */
    fun setGiftTracking(screenName: String, isGift: Boolean) =
        send(null, screenName, "Cart", "Gifting Toggled " + if (isGift) "On" else "Off")

    fun trackGiftInfoShown(screenName: String) = send(null, screenName, "Gifting", "Gift Info Shown")

    fun trackGiftBannerAction(screenName: String, action: String) = send(null, screenName, "Gifting", "Gift Banner Action", action)

    fun trackGiftAddressSheetShown(screenName: String, source: String) =
        send(null, screenName, "Gifting", "Gift Address Sheet Shown", "Source:$source")

    fun trackGiftAddressSheetAction(screenName: String, action: String, source: String) =
        send(null, screenName, "Gifting", "Gift Address Sheet Action", "Action:$action|Source:$source")

    /**
     * The valid flag picks the action, so an invalid address is still reported, under "Gift
     * Address Invalid".
     */
    fun trackGiftAddressSubmitted(screenName: String, valid: Boolean, address: String, source: String) =
        send(null, screenName, "Gifting", if (valid) "Gift Address Submitted" else "Gift Address Invalid", "Source:$source|Address:$address")

    fun trackGiftCollectionSelected(collection: Any?, position: Int) =
        send(null, "Send Gift", "Gifting", "Gift Collection Selected", "Collection:$collection|Position:$position")

    /**
     * The step's name goes in the label under the fixed screen "Gifting Guide".
     */
    fun trackGiftingGuideStep(step: GiftingGuideStep) = send(null, "Gifting Guide", "Gifting Guide", "Step", step.name)

    /**
     * The enum name is both the screen name and the label, for example "LOADING".
     */
    fun trackGiftingGuideScreen(screen: GiftingGuideScreen) = send(null, screen.name, "Gifting Guide", "Screen", screen.name)

    fun trackGiftGuideStep(step: GiftGuideStep) = send(null, "Gifting Guide", "Gifting Guide", "Step", step.name)

    fun trackGiftGuideShareLink(url: String?) = send(null, "Gifting Guide", "Gifting Guide", "Share Link", url)

    /**
     * The direction is appended after a pipe when given, so OCCASION with "back" gives
     * "OCCASION|back". Without a direction, the label is just "OCCASION".
     */
    fun track(step: GiftingGuideStep, direction: String? = null) =
        send(null, "Gifting Guide", "Gifting Guide", "Step", step.name + (direction?.let { "|$it" } ?: ""))

    /**
     * The event name itself is the action, for example "DRINK_SUBCATEGORIES", and there is no
     * label.
     */
    fun track(event: Event) = send(null, "Gifting Guide", "Gifting Guide", event.name)

    // ----- sharing and Uber -----

    fun trackShare(shareUrl: String?) = send(null, null, "Share", "Shared", shareUrl)

    /**
     * No screen name is set. A null package name reads "Channel:null".
     */
    fun trackShareChannel(packageName: String?, source: String) = send(null, null, "Share", "Share Channel", "Channel:$packageName|Source:$source")

    fun trackUberDownload() = send(null, "Uber One", "Uber One", "Uber Download")

    fun trackUberLinkClicked() = send(null, "Uber One", "Uber One", "Link Clicked")

    /**
     * Both flags go in one label, for example "Linked:true|UberOne:false".
     */
    fun trackUberLinkStatus(linked: Boolean, isMember: Boolean) =
        send(null, "Uber One", "Uber One", "Link Status", "Linked:$linked|UberOne:$isMember")
}
