package com.zennetra.Zennetra.events;

/**
 * Event that enables the "Use This Address" button.
 */
public class EnableUseSelectedAddressButtonEvent {
    /**
     * Carries no data; only the event type matters to receivers.
     */
    public EnableUseSelectedAddressButtonEvent() {}
}
