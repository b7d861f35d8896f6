/*
 * Supplies the ZennetraMessagingService from ZennetraMessagingServiceModule.INSTANCE; create()
 * returns one shared factory, and get() calls the module on each request, with
 * checkNotNullFromProvides rejecting a null.
 */
package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.push.ZennetraMessagingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZennetraMessagingServiceModule_ProvideZennetraMessagingServiceFactory
    implements Factory<ZennetraMessagingService> {
  public static ZennetraMessagingServiceModule_ProvideZennetraMessagingServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ZennetraMessagingService provideZennetraMessagingService() {
    return Preconditions.checkNotNullFromProvides(ZennetraMessagingServiceModule.INSTANCE.provideZennetraMessagingService());
  }

  @Override
  public ZennetraMessagingService get() {
    return provideZennetraMessagingService();
  }

  /**
   * This nested class is initialised only when create() first reads it, so the single factory is
   * built once, on first use.
   */
  private static final class InstanceHolder {
    private static final ZennetraMessagingServiceModule_ProvideZennetraMessagingServiceFactory INSTANCE =
        new ZennetraMessagingServiceModule_ProvideZennetraMessagingServiceFactory();
  }
}
