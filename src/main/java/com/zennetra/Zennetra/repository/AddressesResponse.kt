package com.zennetra.Zennetra.repository

import af.c_2
import com.zennetra.Zennetra.model.Address

/**
 * Fields are nullable, so callers still guard both with an elvis default.
 */
data class AddressesResponse(

        @c_2(value = "addresses")
        val addresses: List<Address>? = emptyList(),


        // When only a single address is returned in a call it will be
        // in this field
        @c_2(value = "address")
        val address: Address? = null
)
