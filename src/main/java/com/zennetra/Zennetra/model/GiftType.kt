/*
 * Says whether the sender or the recipient schedules a gift.
 */
package com.zennetra.Zennetra.model

enum class GiftType {
    SCHEDULED_BY_SENDER,
    SCHEDULED_BY_RECIPIENT
}
