/*
 * Authorization result that carries a token on success or an error message on failure. Both error
 * paths set hasError and clear the inherited success flag together.
 */
package com.zennetra.Zennetra.events;

public class AuthorizationEvent extends BaseEvent {
    public boolean hasError = false;
    private String mToken;
    /**
     * This field is separate from BaseEvent's message. getError and setError use this one, so the
     * inherited getErrorMessage() does not return it.
     */
    private String mErrorMessage;

    public AuthorizationEvent() {
        super();
    }

    public AuthorizationEvent(String err) {
        hasError = true;
        mErrorMessage = err;
        setSuccess(false);
    }

    public String getError() {
        return mErrorMessage;
    }

    public void setError(String errorMessage) {
        hasError = true;
        mErrorMessage = errorMessage;
        setSuccess(false);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
