package com.zennetra.Zennetra;

import dagger.internal.Factory;

/**
 * Dagger factory. Every get() builds a new ZennetraService, and one INSTANCE is shared because the
 * factory holds no state.
 */
public final class ZennetraService_Factory implements Factory<ZennetraService> {
  private static final ZennetraService_Factory INSTANCE = new ZennetraService_Factory();

  @Override
  public ZennetraService get() {
    return provideInstance();
  }

  public static ZennetraService provideInstance() {
    return new ZennetraService();
  }

  public static ZennetraService_Factory create() {
    return INSTANCE;
  }

  public static ZennetraService newZennetraService() {
    return new ZennetraService();
  }
}
