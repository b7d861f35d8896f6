package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Status returned when an account linkage succeeds.
 */
data class UberAccountLinkSuccess(
    @SerializedName("status")
    val status: String
)
