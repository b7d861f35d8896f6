/*
 * Pairs the current and new passwords under the JSON keys current_password and new_password.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class PasswordUpdate(
        @SerializedName("current_password") val currentPassword: String,
        @SerializedName("new_password") val newPassword: String
)
