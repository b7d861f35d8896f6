/*
 * Carries a partner token; setting it also sets success, true for a non-empty token and false for
 * an empty one.
 */
package com.zennetra.Zennetra.events;

public class PartnerTokenEvent extends BaseEvent{

    private String partnerToken;

    public PartnerTokenEvent() {}

    public String getPartnerToken() {
        return partnerToken;
    }

    public PartnerTokenEvent(boolean success){
        setSuccess(success);
    }

    public void setPartnerToken(String token) {
        this.partnerToken = token;

        // The token must not be null, because equals is called on it.
        if (!token.equals("")) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
