package com.zennetra.Zennetra;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Combines App field injection with ZennetraApiClient.BusComponent at application level.
 */
public abstract class AppEntryPoint implements
        AppInjector,
        ZennetraApiClient.BusComponent,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        GeneratedComponent{
}
