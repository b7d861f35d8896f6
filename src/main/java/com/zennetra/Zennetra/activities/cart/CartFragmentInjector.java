package com.zennetra.Zennetra.activities.cart;

/**
 * Hilt-injectable into your {@link CartFragment}.
 */
public interface CartFragmentInjector {
  /** Injects dependencies into the given {@link CartFragment} instance. */
  void injectCartFragment(CartFragment cartFragment);
}
