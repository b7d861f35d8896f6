package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Each default is the arm used when no value is set. sponsoredListingsTest alone starts in the
 * variation.
 */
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
        var homepageTopBannerPromo: String = CONTROL
) {
    /**
     * These hold the same arm strings the earlier fields spell inline.
     */
    companion object {
        const val CONTROL = "control"
        const val VARIATION = "variation"
    }
}
