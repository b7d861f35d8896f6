/*
 * Holds an item id and its new quantity, tagged with one of three nested Tab values.
 */
package com.zennetra.Zennetra.events

class UpdateQuantityEvent(val tab: Tab, val itemId: Int, val newQuantity: Int) {
    enum class Tab {
        NOW,
        LATER,
        SHIPPING
    }
}
