/*
 * Reads a Retrofit HTTP error's body as text.
 */
package com.zennetra.Zennetra.util

import retrofit2.HttpException

fun HttpException.responseBodyToString(): String {
    // If the response or error body is null, this returns the string "null" rather than an empty
    // string.
    return this.response()?.errorBody()?.charStream()?.readText().toString()
}
