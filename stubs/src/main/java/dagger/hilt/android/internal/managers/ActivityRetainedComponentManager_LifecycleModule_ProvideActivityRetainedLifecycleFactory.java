// Stand-in for dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory
// (Hilt runtime 2.3x, com.google.dagger:hilt-android); called member only.
package dagger.hilt.android.internal.managers;

import dagger.hilt.android.ActivityRetainedLifecycle;

public final class ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory {
  private ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory() {}

  public static ActivityRetainedLifecycle provideActivityRetainedLifecycle() {
    return new ActivityRetainedComponentManager.Lifecycle();
  }
}
