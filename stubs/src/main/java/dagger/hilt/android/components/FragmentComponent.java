// Stand-in for dagger.hilt.android.components.FragmentComponent (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.components;

/** Marker type of the Hilt FragmentComponent. */
public interface FragmentComponent {}
