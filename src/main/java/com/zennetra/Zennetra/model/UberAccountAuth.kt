package com.zennetra.Zennetra.model

import af.c_2

/**
 * Wraps the authorization tokens returned on successful account linkage.
 */
data class UberAccountAuth(
    @c_2("tokens")
    val tokens: UberAccountToken
)
