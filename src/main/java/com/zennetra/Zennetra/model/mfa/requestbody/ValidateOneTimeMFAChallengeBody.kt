package com.zennetra.Zennetra.model.mfa.requestbody

import serialization.SerializedKey
import com.zennetra.Zennetra.model.PlatformDetail

/**
 * The code is sent under "challenge_code"; email and token default to empty strings.
 */
data class ValidateOneTimeMFAChallengeBody(
    @SerializedKey("challenge_code")
    val code: String,
    @SerializedKey("email")
    val email: String = "",
    @SerializedKey("mfa_token")
    val token: String = "",
    val platformDetail: PlatformDetail
)
