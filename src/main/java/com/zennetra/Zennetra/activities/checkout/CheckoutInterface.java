/*
 * Single-method contract for a checkout screen to report its activity header text.
 */
package com.zennetra.Zennetra.activities.checkout;

public interface CheckoutInterface {

    String getActivityHeaderText();
}
