package com.zennetra.Zennetra.model

import af.c_2

/**
 * A false success is still a completed response, so callers must check the flag.
 */
data class DeleteAccountResponse(
    @c_2("success") val success: Boolean
)
