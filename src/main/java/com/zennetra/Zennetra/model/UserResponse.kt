package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * The body of GET user/{userId}: the user under the key "user".
 */
data class UserResponse(
    @SerializedName("user")
    val user: User
)
