/*
 * Pairs a push token with an adid value in one JSON object.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PushToken(
    @SerializedName("push_token")
    val pushToken: String,
    @SerializedName("adid")
    val adid: String
)
