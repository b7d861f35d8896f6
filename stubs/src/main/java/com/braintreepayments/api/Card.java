// Stand-in for com.braintreepayments.api.Card (Braintree Android SDK, a payment SDK not used for
// real here). Tokenizing DECLINES: the fragment's error listeners get an exception. Only a test
// that calls approveNextForTests(nonce) gets a nonce, once.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class Card {

    private static String approvedNonce = null;

    /** For tests only: the next tokenize call succeeds with this nonce. */
    public static void approveNextForTests(String nonce) {
        approvedNonce = nonce;
    }

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String nonce = approvedNonce;
        approvedNonce = null;
        for (BraintreeListener listener : new java.util.ArrayList<>(fragment.listeners)) {
            if (nonce != null && listener instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce));
            } else if (nonce == null && listener instanceof BraintreeErrorListener) {
                ((BraintreeErrorListener) listener).onError(new Exception("Card declined"));
            }
        }
    }
}
