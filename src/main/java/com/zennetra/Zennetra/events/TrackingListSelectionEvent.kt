/*
 * A BaseEvent holding one nullable tracking URL, which can be reassigned after construction.
 */
package com.zennetra.Zennetra.events

class TrackingListSelectionEvent(
        var trackingUrl: String?
) : BaseEvent()
