/*
 * Maps the Gson "iterable_response" object to a body carrying one code string.
 */
package com.zennetra.Zennetra.util

import com.google.gson.annotations.SerializedName

data class IterableResponse(@SerializedName("iterable_response") val response: Body) {

  data class Body(val code: String)

}
