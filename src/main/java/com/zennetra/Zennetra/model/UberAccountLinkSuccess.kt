package com.zennetra.Zennetra.model

import af.c_2

/**
 * Status returned when an account linkage succeeds.
 */
data class UberAccountLinkSuccess(
    @c_2("status")
    val status: String
)
