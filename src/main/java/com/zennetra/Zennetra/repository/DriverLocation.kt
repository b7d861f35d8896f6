/*
 * A location sample read by Gson, where the sampled_at field fills timestamp beside latitude and
 * longitude.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class DriverLocation(@SerializedName("sampled_at") val timestamp: Long,
                          @SerializedName("latitude") val latitude: Double,
                          @SerializedName("longitude") val longitude: Double)
