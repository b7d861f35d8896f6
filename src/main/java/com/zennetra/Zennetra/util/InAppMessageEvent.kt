package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.events.ApiResponse

/**
 * Carries the IterablePayload wherever an ApiResponse is expected.
 */
class InAppMessageEvent(val payload: IterablePayload) : ApiResponse()
