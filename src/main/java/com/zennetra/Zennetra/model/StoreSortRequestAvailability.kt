/*
 * One store's offer for a variant in a store sort request: price, delivery fee and minimum, ETA,
 * and a boolean flag.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class StoreSortRequestAvailability(
  @SerializedName("store_id")
  val storeId: Int,
  @SerializedName("price")
  val price: Double,
  @SerializedName("delivery_fee")
  val deliveryFee: Double,
  @SerializedName("delivery_minimum")
  val deliveryMinimum: Double,
  @SerializedName("eta")
  val eta: Double,
  @SerializedName("uber_one")
  val uberOne: Boolean
)
