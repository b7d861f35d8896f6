// Stand-in for com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener (Braintree
// Android SDK): told when a card was tokenized.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener extends BraintreeListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
