// Stand-in for com.braintreepayments.api.interfaces.BraintreeListener (Braintree Android SDK): the
// common type of the fragment's listeners.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
