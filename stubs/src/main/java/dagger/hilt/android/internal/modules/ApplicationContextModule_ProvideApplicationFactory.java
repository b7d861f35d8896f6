// Stand-in for dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
// (Hilt runtime, com.google.dagger:hilt-android); called member only.
package dagger.hilt.android.internal.modules;

import android.app.Application;

import dagger.internal.Preconditions;

public final class ApplicationContextModule_ProvideApplicationFactory {
  private ApplicationContextModule_ProvideApplicationFactory() {}

  public static Application provideApplication(ApplicationContextModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
