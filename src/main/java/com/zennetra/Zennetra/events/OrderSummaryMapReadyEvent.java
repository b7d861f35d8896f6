package com.zennetra.Zennetra.events;

/**
 * This event is posted when the map is ready in the order summary screen
 */
public class OrderSummaryMapReadyEvent {
}
