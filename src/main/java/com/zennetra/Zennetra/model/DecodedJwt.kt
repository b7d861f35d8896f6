package com.zennetra.Zennetra.model

import af.c_2

data class DecodedJwt(
    @c_2("iss") val issuer: String,
    @c_2("azp") val azp: String,
    @c_2("aud") val aud: String,
    @c_2("sub") val sub: String,
    @c_2("hd") val domain: String,
    @c_2("email") val email: String,
    @c_2("email_verified") val isEmailVerified: Boolean,
    @c_2("name") val fullName: String,
    @c_2("picture") val profilePictureUrl: String,
    @c_2("given_name") val firstName: String,
    @c_2("family_name") val lastName: String,
    @c_2("locale") val locale: String,
    @c_2("iat") val iat: Double,
    @c_2("exp") val expiry: Double,
    @c_2("nonce") val nonce: String? = null,
)
