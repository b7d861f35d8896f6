/*
 * Pairs an error string with optional code and message details, and names three integer codes for
 * CVV failures.
 */
package com.zennetra.Zennetra.model

class CheckoutCvvError(val error: String, val details: Details?) {

    data class Details(val code: Int, val message: String)

    companion object {
        const val ERROR_CODE_CVV_INVALID = 21
        const val ERROR_CODE_CVV_CARD_DELETED = 22
        const val ERROR_CODE_CVV_INVALID_PARAMS = 23
    }
}
