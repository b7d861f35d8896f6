// Stand-in for dagger.hilt.internal.GeneratedComponentManagerHolder (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.internal;

/** An object that holds a GeneratedComponentManager and hands out its component. */
public interface GeneratedComponentManagerHolder extends GeneratedComponentManager<Object> {
  GeneratedComponentManager<?> componentManager();
}
