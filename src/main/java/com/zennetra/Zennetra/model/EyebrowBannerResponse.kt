package com.zennetra.Zennetra.model

import af.c_2

data class EyebrowBannerResponse(
    @c_2("banner") val banner: EyebrowBanner?
) {
    data class EyebrowBanner(
        @c_2("id") val id: Int,
        @c_2("short_name") val name: String,
        @c_2("text_displayed") val primaryText: String,
        @c_2("url") val url: String,
        @c_2("url_display_text") val buttonText: String,
        @c_2("status") val status: String
    )
}
