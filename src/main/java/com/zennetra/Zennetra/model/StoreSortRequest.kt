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

/**
 * True when there are variants and each carries its availabilities, the stores that a
 * StoreSortRequest lists per variant and that the sorted answer is matched against.
 */
fun isStoreSortReady(variants: List<Variant>): Boolean =
    variants.isNotEmpty() && variants.all { it.availabilities != null }
