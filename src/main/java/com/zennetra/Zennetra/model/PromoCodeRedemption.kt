/*
 * Holds a redemption code and its copy text; either may be null.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PromoCodeRedemption(
    @SerializedName("redemption_code")
    val code: String?,
    @SerializedName("redemption_code_copy")
    val codeCopy: String?
)
