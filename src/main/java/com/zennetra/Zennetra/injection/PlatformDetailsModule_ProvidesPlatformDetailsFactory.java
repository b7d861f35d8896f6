/*
 * Supplies a PlatformDetail by passing a Context from its provider to
 * PlatformDetailsModule.INSTANCE.providesPlatformDetails. get() resolves the Context and calls the
 * module each time, so the factory keeps no PlatformDetail.
 */
package com.zennetra.Zennetra.injection;

import android.content.Context;

import com.zennetra.Zennetra.model.PlatformDetail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlatformDetailsModule_ProvidesPlatformDetailsFactory implements Factory<PlatformDetail> {
  private final Provider<Context> contextProvider;

  public PlatformDetailsModule_ProvidesPlatformDetailsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformDetail get() {
    return providesPlatformDetails(contextProvider.get());
  }

  public static PlatformDetailsModule_ProvidesPlatformDetailsFactory create(
      Provider<Context> contextProvider) {
    return new PlatformDetailsModule_ProvidesPlatformDetailsFactory(contextProvider);
  }

  public static PlatformDetail providesPlatformDetails(Context context) {
    // checkNotNullFromProvides turns a null result from the module into a NullPointerException, so
    // get() never returns null.
    return Preconditions.checkNotNullFromProvides(PlatformDetailsModule.INSTANCE.providesPlatformDetails(context));
  }
}
