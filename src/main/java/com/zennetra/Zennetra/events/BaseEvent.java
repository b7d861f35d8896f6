/*
 * Shared result state for events: a success flag, an error message and an integer error type.
 * These start as true, null and 0, and change only through the setters.
 */
package com.zennetra.Zennetra.events;

public class BaseEvent {
    private boolean mSuccess;
    private String mErrorMessage;
    private int mErrorType;

    public BaseEvent() {
        mSuccess = true;
        mErrorType = 0;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String message) {
        mErrorMessage = message;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int type) {
        mErrorType = type;
    }

}
