/*
 * Holds nullable type, uid and token strings, with data-class equality and copy.
 */
package com.zennetra.Zennetra.model

data class Oauth(
		val type: String?,
		val uid: String?,
		val token: String?
)
