// Stand-in for dagger.hilt.android.internal.managers.ServiceComponentManager (Hilt runtime,
// com.google.dagger:hilt-android); only its nested entry point is used by the app.
package dagger.hilt.android.internal.managers;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

public final class ServiceComponentManager {
  private ServiceComponentManager() {}

  /** Implemented by the singleton component. */
  public interface ServiceComponentBuilderEntryPoint {
    ServiceComponentBuilder serviceComponentBuilder();
  }
}
