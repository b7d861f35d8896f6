// Stand-in for dagger.hilt.android.components.ActivityComponent (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.components;

/** Marker type of the Hilt ActivityComponent. */
public interface ActivityComponent {}
