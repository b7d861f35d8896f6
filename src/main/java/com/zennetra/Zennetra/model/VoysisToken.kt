/*
 * Holds a token, its expiry and a state; Gson maps the JSON key "expires_at" to expiry.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class VoysisToken (
    val token: String,
    @SerializedName("expires_at") val expiry: String,
    val state: String
)
