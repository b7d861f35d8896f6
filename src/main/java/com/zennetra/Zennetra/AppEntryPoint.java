package com.zennetra.Zennetra;

import dagger.hilt.android.internal.managers.b;
import dagger.hilt.android.internal.managers.g;

import n0.a.c.a;

/**
 * Combines App field injection with ZennetraApiClient.BusComponent at application level.
 */
public abstract class AppEntryPoint implements
        AppInjector,
        ZennetraApiClient.BusComponent,
        b.b_2,
        g.a,
        a{
}
