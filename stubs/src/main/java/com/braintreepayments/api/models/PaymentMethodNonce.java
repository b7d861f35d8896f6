// Stand-in for com.braintreepayments.api.models.PaymentMethodNonce (Braintree Android SDK): the
// one-time token that stands for a tokenized card.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
