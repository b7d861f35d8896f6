/*
 * Injection entry point that fills the dependencies of a CheckoutReviewFragment.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

public interface FinalizeInjector {
    void injectFragment(CheckoutReviewFragment ch);
}
