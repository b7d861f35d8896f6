// Stand-in for dagger.hilt.internal.GeneratedComponent (Hilt runtime, com.google.dagger:hilt-android),
// which can't be used at this build's AndroidX line. Marker of every generated component.
package dagger.hilt.internal;

public interface GeneratedComponent {}
