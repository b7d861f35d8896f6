/*
 * The contract through which SignupActivity receives its injected dependencies.
 */
package com.zennetra.Zennetra.activities.login;

public interface SignupInjector {
  void injectSignupActivity(SignupActivity arg0);
}
