package com.zennetra.Zennetra.injection;

import n0.b.b;
import n0.b.d;

public final class BusModule_ProvideBusFactory implements b<l0.o.a.b> {
  public static BusModule_ProvideBusFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static l0.o.a.b provideBus() {
    return d.d(BusModule.INSTANCE.provideBus());
  }

  @Override
  public l0.o.a.b get() {
    return provideBus();
  }

  /**
   * The holder class is not loaded until create() first runs. Every call after that returns the
   * same factory.
   */
  private static final class InstanceHolder {
    private static final BusModule_ProvideBusFactory INSTANCE = new BusModule_ProvideBusFactory();
  }
}
