/*
 * Models a checkout error with optional nested details, and tests those details' code against
 * ERROR_MUST_VERIFY_CC.
 */
package com.zennetra.Zennetra.model

data class ZennetraCheckoutError(
    val code: Int,
    val error: String?,
    val details: ErrorDetails?
) {

    data class ErrorDetails(
        val code: Int?,
        val message: String?
    )

    companion object {
        const val ERROR_MUST_VERIFY_CC = 19
        const val ERROR_GENERIC = 999
    }

    fun hasCcVerificationError(): Boolean {
        // Returns false when details or its code is null, and the top-level code is ignored.
        return details?.code == ERROR_MUST_VERIFY_CC
    }

}
