// Stand-in for dagger.hilt.android.components.ViewModelComponent (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.components;

/** Marker type of the Hilt ViewModelComponent. */
public interface ViewModelComponent {}
