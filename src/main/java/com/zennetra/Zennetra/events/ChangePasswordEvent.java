/*
 * Adds a public message string to BaseEvent's result state. The message starts as null.
 */
package com.zennetra.Zennetra.events;

public class ChangePasswordEvent extends BaseEvent {
    public String message;
}
