/*
 * Builds a GraphQL address input object. Every field starts as Input.absent(). The marshaller
 * writes only the fields whose defined flag is set, so absent fields are left out of the request
 * entirely. A field that is defined but holds null is written with a null value, which lets
 * callers tell "unchanged" apart from "cleared".
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class AddressInput(
    val address1: Input<String?> = Input.absent(),
    val address2: Input<String?> = Input.absent(),
    val zip: Input<String?> = Input.absent(),
    val city: Input<String?> = Input.absent(),
    val state: Input<String?> = Input.absent(),
    val country_code: Input<String?> = Input.absent(),
    val latitude: Input<Double?> = Input.absent(),
    val longitude: Input<Double?> = Input.absent()
) : InputType {
    /**
     * Each check is independent, so any subset of fields can be sent. The key strings must match
     * the schema's field names, and latitude and longitude go out as doubles.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
        val writer = it
        if (address1.defined) {
            writer.writeString("address1", address1.value)
        }
        if (address2.defined) {
            writer.writeString("address2", address2.value)
        }
        if (zip.defined) {
            writer.writeString("zip", zip.value)
        }
        if (city.defined) {
            writer.writeString("city", city.value)
        }
        if (state.defined) {
            writer.writeString("state", state.value)
        }
        if (country_code.defined) {
            writer.writeString("country_code", country_code.value)
        }
        if (latitude.defined) {
            writer.writeDouble("latitude", latitude.value)
        }
        if (longitude.defined) {
            writer.writeDouble("longitude", longitude.value)
        }
    }
}
