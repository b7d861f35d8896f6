/*
 * Holds one address for click-stream data; any field may be null.
 */
package com.zennetra.Zennetra.model

data class ClickStreamAddressModel(
    val company: String?,
    val address1: String?,
    val address2: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
    val countryCode: String?)
