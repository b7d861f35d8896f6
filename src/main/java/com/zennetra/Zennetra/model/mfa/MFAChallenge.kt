package com.zennetra.Zennetra.model.mfa

import af.c_2

data class MFAChallenge(
    @c_2("channel")
    val channel: String,
    @c_2("formatted_phone")
    val formattedPhone: String,
    @c_2("response_token")
    val responseToken: String,
    @c_2("send_code_attempts")
    val sendCodeAttempts: Int? = null,
    @c_2("status")
    val status: String
) {
    /**
     * Compare channel against value, not name: the wire strings are lowercase.
     */
    enum class Channel(val value: String) {
        SMS("sms")
    }

    /**
     * Same rule for status, which stays a raw String.
     */
    enum class Status(val value: String) {
        APPROVED("approved"),
        PENDING("pending")
    }

    enum class KnownServerErrorCode(val value: Int) {
        INVALID_CHALLENGE_KEY(400)
    }

    companion object {
        const val MAX_CODE_ATTEMPTS = 5
    }
}
