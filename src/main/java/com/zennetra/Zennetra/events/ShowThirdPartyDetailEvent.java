package com.zennetra.Zennetra.events;

/**
 * Asks the order summary to explain the third-party courier (by name) that delivers a store order.
 */
public class ShowThirdPartyDetailEvent {
    private String thirdPartyName;

    public ShowThirdPartyDetailEvent(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }
}
