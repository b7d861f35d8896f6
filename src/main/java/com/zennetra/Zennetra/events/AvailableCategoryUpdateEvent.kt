/*
 * An empty BaseEvent subclass carrying no data; only its type distinguishes it.
 */
package com.zennetra.Zennetra.events

class AvailableCategoryUpdateEvent : BaseEvent()
