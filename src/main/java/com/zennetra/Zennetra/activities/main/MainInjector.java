/*
 * The contract through which MainActivity receives its injected dependencies.
 */
package com.zennetra.Zennetra.activities.main;

public interface MainInjector {
  void injectMainActivity(MainActivity arg0);
}
