/*
 * Holds the status string of a phone validation reply, matched by the field name.
 */
package com.zennetra.Zennetra.model

data class PhoneValidationResponse(
        val status: String
)
