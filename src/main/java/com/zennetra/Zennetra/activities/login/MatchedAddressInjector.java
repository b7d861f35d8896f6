/*
 * The contract through which MatchedAddressActivity receives its injected dependencies.
 */
package com.zennetra.Zennetra.activities.login;

public interface MatchedAddressInjector {
  void injectMatchedAddressActivity(MatchedAddressActivity arg0);
}
