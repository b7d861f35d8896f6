/*
 * Builds a new UberLoginManager on each call, pairing a LoginCallback from the caller with a
 * Context resolved from the provider at that moment.
 */
package com.zennetra.Zennetra.injection;

import android.content.Context;

import com.uber.sdk.android.core.auth.LoginCallback;

import javax.inject.Provider;

/**
 * This is not a plain Provider, because get takes a LoginCallback argument. UberLoginManagerFactory_Impl
 * passes that argument in.
 */
public final class UberLoginManager_Factory {
  private final Provider<Context> appContextProvider;

  public UberLoginManager_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  public UberLoginManager get(LoginCallback uberAuthConfig) {
    return newInstance(appContextProvider.get(), uberAuthConfig);
  }

  public static UberLoginManager_Factory create(Provider<Context> appContextProvider) {
    return new UberLoginManager_Factory(appContextProvider);
  }

  /**
   * Neither argument is checked here; both go straight to the UberLoginManager constructor.
   */
  public static UberLoginManager newInstance(Context context, LoginCallback uberAuthConfig) {
    return new UberLoginManager(context, uberAuthConfig);
  }
}
