package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves a null userId or uuid out of the JSON unless serializeNulls is enabled.
 */
data class StoreSortRequest(
  @SerializedName("user_id")
  val userId: Int?,
  @SerializedName("uuid")
  val uuid: String?,
  @SerializedName("catalog_item_id")
  val catalogItemId: Int,
  @SerializedName("variants_available")
  val variants: List<StoreSortRequestVariant>)
