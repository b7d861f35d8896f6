/*
 * Body asking for a one-time MFA challenge over the given channel, carrying email, MFA token and
 * platform details.
 */
package com.zennetra.Zennetra.model.mfa.requestbody

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.PlatformDetail

data class SendOneTimeMFAChallengeBody(
    @SerializedName("channel")
    val channel: String,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("mfa_token")
    val token: String = "",
    val platformDetail: PlatformDetail
)
