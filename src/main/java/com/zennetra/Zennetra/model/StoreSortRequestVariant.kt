/*
 * Pairs a variant id with its per-store offers, which are sent under the JSON key "availability".
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class StoreSortRequestVariant(
  @SerializedName("variant_id")
  val variantId: Int,
  @SerializedName("availability")
  val availabilities: List<StoreSortRequestAvailability>)
