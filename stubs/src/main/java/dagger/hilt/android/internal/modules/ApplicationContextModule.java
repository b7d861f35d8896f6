// Stand-in for dagger.hilt.android.internal.modules.ApplicationContextModule (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.internal.modules;

import android.app.Application;
import android.content.Context;

/** Holds the application context that the singleton component is built with. */
public final class ApplicationContextModule {
  private final Context applicationContext;

  public ApplicationContextModule(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  Context provideContext() {
    return applicationContext;
  }

  Application provideApplication() {
    return (Application) applicationContext.getApplicationContext();
  }
}
