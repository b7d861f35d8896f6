/*
 * Implements UberLoginManagerFactory by forwarding each create(LoginCallback) call to
 * UberLoginManager_Factory.get, which supplies the Context itself.
 */
package com.zennetra.Zennetra.injection;

import com.uber.sdk.android.core.auth.LoginCallback;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class UberLoginManagerFactory_Impl implements UberLoginManagerFactory {
  private final UberLoginManager_Factory delegateFactory;

  UberLoginManagerFactory_Impl(UberLoginManager_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UberLoginManager create(LoginCallback uberAuthConfig) {
    return delegateFactory.get(uberAuthConfig);
  }

  public static Provider<UberLoginManagerFactory> create(UberLoginManager_Factory delegateFactory) {
    // InstanceFactory wraps this single implementation, so every get() on the returned Provider
    // yields the same object.
    return InstanceFactory.create(new UberLoginManagerFactory_Impl(delegateFactory));
  }
}
