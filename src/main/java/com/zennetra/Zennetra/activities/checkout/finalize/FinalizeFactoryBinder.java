package com.zennetra.Zennetra.activities.checkout.finalize;

import l0.o.a.b;

public final class FinalizeFactoryBinder {
  /**
   * Sets the fragment's cartItemListener field directly, so call it before the fragment reads that
   * field.
   */
  public static void setFactory(CheckoutReviewFragment fragment,
      b cartItemListener) {
      fragment.cartItemListener = cartItemListener;
  }
}
