/*
 * Gson model of an MFA challenge sent to a formatted phone, with a response token. The nested
 * enums hold the raw JSON strings for channel and status, plus one known server error code.
 */
package com.zennetra.Zennetra.model.mfa

import com.google.gson.annotations.SerializedName

data class MFAChallenge(
    @SerializedName("channel")
    val channel: String,
    @SerializedName("formatted_phone")
    val formattedPhone: String,
    @SerializedName("response_token")
    val responseToken: String,
    @SerializedName("send_code_attempts")
    val sendCodeAttempts: Int? = null,
    @SerializedName("status")
    val status: String
) {
    enum class Channel(val value: String) {
        SMS("sms")
    }

    enum class Status(val value: String) {
        APPROVED("approved"),
        PENDING("pending")
    }

    /**
     * Unlike the other two enums, these values are integers rather than strings.
     */
    enum class KnownServerErrorCode(val value: Int) {
        INVALID_CHALLENGE_KEY(400)
    }

    companion object {
        const val MAX_CODE_ATTEMPTS = 5
    }
}
