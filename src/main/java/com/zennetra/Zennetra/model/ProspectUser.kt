/*
 * Holds one prospect's contact and location data under fixed JSON keys; Gson fills fields
 * reflectively, so a missing key can leave a null despite non-null types.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class ProspectUser(
        @SerializedName("id")
        val id: Int,
        @SerializedName("email")
        val email: String,
        @SerializedName("zip")
        val zip: String,
        @SerializedName("latitude")
        val latitude: Double,
        @SerializedName("longitude")
        val longitude: Double,
        @SerializedName("source")
        val source: String
)
