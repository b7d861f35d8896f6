/*
 * Gson model whose success flag reports whether the account was deleted.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("success") val success: Boolean
)
