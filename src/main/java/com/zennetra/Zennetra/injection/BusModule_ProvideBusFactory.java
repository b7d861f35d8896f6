/*
 * Supplies the Otto Bus from BusModule.INSTANCE through one shared factory; get() asks the module
 * on every call, and checkNotNullFromProvides throws if the module returns null.
 */
package com.zennetra.Zennetra.injection;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BusModule_ProvideBusFactory implements Factory<Bus> {
  public static BusModule_ProvideBusFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Bus provideBus() {
    return Preconditions.checkNotNullFromProvides(BusModule.INSTANCE.provideBus());
  }

  @Override
  public Bus get() {
    return provideBus();
  }

  private static final class InstanceHolder {
    private static final BusModule_ProvideBusFactory INSTANCE = new BusModule_ProvideBusFactory();
  }
}
