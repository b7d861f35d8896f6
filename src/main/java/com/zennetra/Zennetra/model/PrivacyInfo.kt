/*
 * Privacy state, URL and text strings mapped by Gson, each possibly null.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PrivacyInfo (
    @SerializedName("state")
    val state: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("text")
    val text: String?
)
