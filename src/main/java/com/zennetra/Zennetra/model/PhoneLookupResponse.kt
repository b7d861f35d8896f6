/*
 * Holds a phone number and its type, which defaults to mobile when the object is built in Kotlin.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PhoneLookupResponse(
        @field:SerializedName("phone_number") val phoneNumber: String,
        @field:SerializedName("type") val type: String? = "mobile"
)
