/*
 * Sends a partner token, a push token and a string list under push_notifications as one JSON
 * object.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PushNotifications(
        @SerializedName("partner_token")
        val partnerToken: String,
        @SerializedName("token")
        val token: String,
        @SerializedName("push_notifications")
        val push_notifications: List<String>
)
