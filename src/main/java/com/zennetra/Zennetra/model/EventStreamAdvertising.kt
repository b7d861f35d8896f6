/*
 * Describes a banner advertising event for JSON mapping through Gson's SerializedName keys. An
 * optional banner carries up to three event records: a real impression, a click and a dismiss, all
 * of one shared shape.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class EventStreamAdvertising(@SerializedName("banner") val banner: Banner? = null) {
    /**
     * Every slot is nullable and defaults to null, so a payload may hold any subset of impression,
     * click and dismiss records.
     */
    data class Banner(
        @SerializedName("realImpression") val realImpression: RealtimeBannerImpression? = null,
        @SerializedName("click") val click: RealtimeBannerImpression? = null,
        @SerializedName("dismiss") val dismiss: RealtimeBannerImpression? = null
    )

    /**
     * Banner name, clickthrough URL and platform name are required constructor parameters;
     * placement, user type and search category basis default to null.
     */
    data class RealtimeBannerImpression(
        @SerializedName("banner_name") val bannerName: String,
        @SerializedName("clickthrough_url") val clickUrl: String,
        @SerializedName("placement") val placement: String? = null,
        @SerializedName("platform_name") val platformName: String,
        @SerializedName("user_type") val userType: String? = null,
        @SerializedName("search_category_basis") val searchCategoryBasis: String? = null
    )
}
