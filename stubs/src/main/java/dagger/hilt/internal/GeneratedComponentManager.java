// Stand-in for dagger.hilt.internal.GeneratedComponentManager (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.internal;

/** An object that creates and holds a generated component. */
public interface GeneratedComponentManager<T> {
  T generatedComponent();
}
