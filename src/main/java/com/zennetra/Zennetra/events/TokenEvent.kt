/*
 * ApiResponse carrying a token string that may be null.
 */
package com.zennetra.Zennetra.events

class TokenEvent(val token: String?) : ApiResponse()
