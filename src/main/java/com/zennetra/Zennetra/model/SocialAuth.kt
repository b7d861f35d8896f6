/*
 * Holds social sign-in details; email and oauth must be passed, and all other fields default to
 * null.
 */
package com.zennetra.Zennetra.model

data class SocialAuth(
	val email: String?,
	val password: String? = null,
	val country_code: String? = null,
	val marketing_optin: Boolean? = null,
	val oauth: Oauth,
	val birth_date: String? = null,
	val phone: String? = null,
)
