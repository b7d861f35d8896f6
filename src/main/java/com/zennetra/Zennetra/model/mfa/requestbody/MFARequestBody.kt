/*
 * Gson body sending email and MFA token as snake_case keys; platformDetail serializes under its
 * own field name.
 */
package com.zennetra.Zennetra.model.mfa.requestbody

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.PlatformDetail

data class MFARequestBody(
    val platformDetail: PlatformDetail,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("mfa_token")
    val token: String = ""
)
