/*
 * Adds a public error_message to BaseEvent. It starts as an empty string, not null.
 */
package com.zennetra.Zennetra.events;

public class InviteEvent extends BaseEvent {
    public String error_message = "";
}
