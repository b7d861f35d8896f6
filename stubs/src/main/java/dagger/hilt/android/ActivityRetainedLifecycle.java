// Stand-in for dagger.hilt.android.ActivityRetainedLifecycle (Hilt runtime, com.google.dagger:hilt-android).
// The app only hands it around; no member of it is called.
package dagger.hilt.android;

/** The lifecycle of an activity-retained component: it lasts until the activity finishes for good. */
public interface ActivityRetainedLifecycle {}
