package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.model.Address

/**
 * Fields are nullable, so callers still guard both with an elvis default.
 */
data class AddressesResponse(

        @SerializedName(value = "addresses")
        val addresses: List<Address>? = emptyList(),


        // When only a single address is returned in a call it will be
        // in this field
        @SerializedName(value = "address")
        val address: Address? = null
)
