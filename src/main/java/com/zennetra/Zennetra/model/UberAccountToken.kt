package com.zennetra.Zennetra.model

import af.c_2

/**
 * Basic authorization tokens returned on successful account linkage.
 */
data class UberAccountToken(
    @c_2("access_token")
    val accessToken: String,
    @c_2("refresh_token")
    val refreshToken: String?,
    @c_2("expires_in")
    val expiresIn: Long?
)
