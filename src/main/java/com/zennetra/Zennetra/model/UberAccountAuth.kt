package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps the authorization tokens returned on successful account linkage.
 */
data class UberAccountAuth(
    @SerializedName("tokens")
    val tokens: UberAccountToken
)
