package com.zennetra.Zennetra.activities.cart;

/**
 * Hilt-injectable into your {@link CartActivity}.
 */
public interface CartActivityInjector {
  /** Injects dependencies into the given {@link CartActivity} instance. */
  void injectCartActivity(CartActivity cartActivity);
}
