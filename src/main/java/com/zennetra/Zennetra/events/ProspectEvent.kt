/*
 * Data-class ApiResponse holding an email that defaults to an empty string.
 */
package com.zennetra.Zennetra.events

data class ProspectEvent(val email: String = "") : ApiResponse()
