/*
 * Gson model for an optional banner; a null banner means the response carried none.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class EyebrowBannerResponse(
    @SerializedName("banner") val banner: EyebrowBanner?
) {
    /**
     * Renames keys: short_name to name, text_displayed to primaryText and url_display_text to
     * buttonText.
     */
    data class EyebrowBanner(
        @SerializedName("id") val id: Int,
        @SerializedName("short_name") val name: String,
        @SerializedName("text_displayed") val primaryText: String,
        @SerializedName("url") val url: String,
        @SerializedName("url_display_text") val buttonText: String,
        @SerializedName("status") val status: String
    )
}
