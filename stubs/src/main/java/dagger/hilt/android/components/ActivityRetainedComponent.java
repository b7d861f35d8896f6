// Stand-in for dagger.hilt.android.components.ActivityRetainedComponent (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.components;

/** Marker type of the Hilt ActivityRetainedComponent. */
public interface ActivityRetainedComponent {}
