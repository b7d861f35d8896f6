/*
 * Lists three delivery kinds, NOW, LATER and SHIP, as enum constants.
 */
package com.zennetra.Zennetra.model

enum class DeliveryType {
    NOW,
    LATER,
    SHIP
}
