/*
 * Gson-mapped holder of high and low values, their adjusted variants read from snake_case keys,
 * and display text.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class EtaModel(
    val high: Int?,
    @SerializedName("high_adjusted")
    val highAdjusted: Int?,
    val low: Int?,
    @SerializedName("low_adjusted")
    val lowAdjusted: Int?,
    val display: String?
)
