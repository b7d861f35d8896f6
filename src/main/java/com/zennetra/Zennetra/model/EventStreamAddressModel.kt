/*
 * Holds nullable address parts, a label and a country code.
 */
package com.zennetra.Zennetra.model

data class EventStreamAddressModel (
    val label: String?,
    val address1: String?,
    val address2: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
    val countryCode: String?
)
