package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.UserRecs

/**
 * One page of the user's recommendations for the recommendations screen.
 */
class RecsEvent(private val response: UserRecs) : BaseEvent() {
    fun getResponse(): UserRecs = response
}
