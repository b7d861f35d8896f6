/*
 * Puts the given Otto bus into a CheckoutReviewFragment's cartItemListener field.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import com.squareup.otto.Bus;

public final class FinalizeFactoryBinder {
  public static void setFactory(CheckoutReviewFragment fragment,
      Bus cartItemListener) {
      fragment.cartItemListener = cartItemListener;
  }
}
