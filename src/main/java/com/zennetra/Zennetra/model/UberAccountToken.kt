package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Basic authorization tokens returned on successful account linkage.
 */
data class UberAccountToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Long?
)
