/*
 * Holds the app's A/B test group for each experiment as a string, with Gson mapping each field
 * from its serialized JSON key. Every constructor parameter has a default, so Kotlin also
 * generates a no-argument constructor, and keys missing from the JSON keep these defaults when
 * Gson builds the object through it. Most fields default to the control group.
 * sponsoredListingsTest defaults to "variation", and the last two fields stay null until a value
 * arrives.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class AbTests(
        @SerializedName("android_disable_plo")
        var disablePloTest: String = "control",

        @SerializedName("android_sponsored_listings_v1")
        var sponsoredListingsTest: String = "variation",

        @SerializedName("android_sponsored_listing_search_v1")
        var sponsoredListingsSearchTest: String = "control",

        @SerializedName("android_takeover_v1")
        var takeoverTest: String = "control",

        @SerializedName("android_pdp_review_section_v1")
        var productReviewSection: String = CONTROL,

        @SerializedName("android_homepage_top_banner_promo_v2")
        var homepageTopBannerPromo: String = CONTROL,

        @SerializedName("android_enable_shipping_v1")
        var enableShippingTest: String = CONTROL,

        @SerializedName("android_live_order_tracking_v1")
        var enableLiveOrderTracking: String = CONTROL,

        @SerializedName("android_disable_gifting")
        var disableGifting: String = CONTROL,

        @SerializedName("android_shutdown_onboarding_modal")
        var enableShutdownOnboardingModal: String = CONTROL,

        @SerializedName("android_search_product_ads_v1")
        var searchProductAdsTest: String = CONTROL,

        @SerializedName("android_search_banner_ads_v1")
        var searchBannerAdsTest: String = CONTROL,

        @SerializedName("android_search_deadend_v1")
        var searchDeadendTest: String = CONTROL,

        @SerializedName("android_category_ranks_v1")
        var categoryRanksTest: String = CONTROL,

        @SerializedName("android_video_ads_v1")
        var enableVideoAdsTest: String = CONTROL,

        @SerializedName("android_category_reorder_v2")
        var testCategoryReorderV2: String? = null,

        @SerializedName("android_add_on_v1")
        var addOnTest: String? = null
) {
    // CONTROL is the same text as the "control" literal used by the first fields, so a value
    // compares equal whichever spelling set it.
    companion object {
        const val CONTROL = "control"
        /**
         * VARIATION matches the literal default of sponsoredListingsTest in the same way.
         */
        const val VARIATION = "variation"
    }
}
