// Stand-in for com.braintreepayments.api.interfaces.BraintreeErrorListener (Braintree Android SDK):
// told when tokenizing failed or was declined.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
