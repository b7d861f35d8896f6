/*
 * Body submitting the one-time code as challenge_code alongside email and MFA token, each of which
 * defaults to an empty string.
 */
package com.zennetra.Zennetra.model.mfa.requestbody

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.PlatformDetail

data class ValidateOneTimeMFAChallengeBody(
    @SerializedName("challenge_code")
    val code: String,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("mfa_token")
    val token: String = "",
    val platformDetail: PlatformDetail
)
