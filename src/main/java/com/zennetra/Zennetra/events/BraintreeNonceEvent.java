package com.zennetra.Zennetra.events;

/**
 * The answer to tokenizing a card with Braintree: successful with the card's nonce, or failed with
 * the error's message (App.setPendingBraintreeCard).
 */
public class BraintreeNonceEvent extends BaseEvent {

    private final String nonce;

    public BraintreeNonceEvent(String nonce) {
        this.nonce = nonce;
    }

    public static BraintreeNonceEvent failed(String errorMessage) {
        BraintreeNonceEvent event = new BraintreeNonceEvent(null);
        event.setSuccess(false);
        event.setErrorMessage(errorMessage);
        return event;
    }

    public String getNonce() {
        return nonce;
    }
}
