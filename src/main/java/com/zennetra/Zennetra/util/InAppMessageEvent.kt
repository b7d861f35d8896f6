package com.zennetra.Zennetra.util

import b7.b_2

/**
 * Carries the IterablePayload wherever a b_2 instance is expected.
 */
class InAppMessageEvent(val payload: IterablePayload) : b_2()
