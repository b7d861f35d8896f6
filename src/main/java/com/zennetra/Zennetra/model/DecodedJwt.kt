/*
 * Gson model of a decoded JSON Web Token's claims; several keys are renamed, for example hd to
 * domain, exp to expiry and name to fullName.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * Under the JWT standard, iat and exp count seconds since the epoch; nonce defaults to null.
 */
data class DecodedJwt(
    @SerializedName("iss") val issuer: String,
    @SerializedName("azp") val azp: String,
    @SerializedName("aud") val aud: String,
    @SerializedName("sub") val sub: String,
    @SerializedName("hd") val domain: String,
    @SerializedName("email") val email: String,
    @SerializedName("email_verified") val isEmailVerified: Boolean,
    @SerializedName("name") val fullName: String,
    @SerializedName("picture") val profilePictureUrl: String,
    @SerializedName("given_name") val firstName: String,
    @SerializedName("family_name") val lastName: String,
    @SerializedName("locale") val locale: String,
    @SerializedName("iat") val iat: Double,
    @SerializedName("exp") val expiry: Double,
    @SerializedName("nonce") val nonce: String? = null,
)
