/*
 * Keeps its success flag in its own public field instead of calling setSuccess.
 */
package com.zennetra.Zennetra.events;

public class ProfileEvent extends BaseEvent {

    public boolean isSuccess;

    public ProfileEvent(boolean success) {
        this.isSuccess = success;
    }
}
