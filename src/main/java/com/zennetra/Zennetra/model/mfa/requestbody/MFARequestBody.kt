package com.zennetra.Zennetra.model.mfa.requestbody

import serialization.SerializedKey
import com.zennetra.Zennetra.model.PlatformDetail

/**
 * email and token default to empty strings, so callers may omit either.
 */
data class MFARequestBody(
    val platformDetail: PlatformDetail,
    @SerializedKey("email")
    val email: String = "",
    @SerializedKey("mfa_token")
    val token: String = ""
)
