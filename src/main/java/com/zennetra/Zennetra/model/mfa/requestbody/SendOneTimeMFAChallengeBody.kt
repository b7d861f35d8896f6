package com.zennetra.Zennetra.model.mfa.requestbody

import serialization.SerializedKey
import com.zennetra.Zennetra.model.PlatformDetail

/**
 * platformDetail follows defaulted fields, so passing it positionally also requires email and
 * token.
 */
data class SendOneTimeMFAChallengeBody(
    @SerializedKey("channel")
    val channel: String,
    @SerializedKey("email")
    val email: String = "",
    @SerializedKey("mfa_token")
    val token: String = "",
    val platformDetail: PlatformDetail
)
