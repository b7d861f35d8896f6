// Stand-in for dagger.hilt.android.components.ServiceComponent (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.components;

/** Marker type of the Hilt ServiceComponent. */
public interface ServiceComponent {}
