package com.zennetra.Zennetra.util

import af.c_2

data class IterableResponse(@c_2("iterable_response") val response: Body) {

  /**
   * Body holds only code, kept as a String rather than a number.
   */
  data class Body(val code: String)

}
