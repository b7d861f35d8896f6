/*
 * Abstract type for Hilt's activity-retained scope. It combines ActivityRetainedComponent with the
 * entry points for building activity components and for reaching the retained lifecycle, and
 * declares no members itself.
 */
package com.zennetra.Zennetra;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ApplicationEntryPoint implements
        ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint,
        GeneratedComponent {
}
