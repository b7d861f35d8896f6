// Stand-in for dagger.hilt.android.internal.managers.ActivityComponentManager (Hilt runtime 2.3x,
// com.google.dagger:hilt-android): makes an activity's component from the activity-retained component,
// which comes from the Application's singleton component.
package dagger.hilt.android.internal.managers;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

public class ActivityComponentManager implements GeneratedComponentManager<Object> {
  /** Implemented by the ActivityRetainedComponent. */
  public interface ActivityComponentBuilderEntryPoint {
    ActivityComponentBuilder activityComponentBuilder();
  }

  private volatile Object component;
  private final Object componentLock = new Object();

  protected final Activity activity;

  private final GeneratedComponentManager<Object> activityRetainedComponentManager;

  public ActivityComponentManager(Activity activity) {
    this.activity = activity;
    this.activityRetainedComponentManager =
        new ActivityRetainedComponentManager((ComponentActivity) activity);
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  protected Object createComponent() {
    Application application = activity.getApplication();
    // In this stub, a plain Application and any other non-Hilt subclass get the same "Found"
    // message. Hilt's own class gives a plain Application a message pointing at the manifest's
    // android:name instead.
    if (!(application instanceof GeneratedComponentManager)) {
      throw new IllegalStateException(
          "Hilt Activity must be attached to an @HiltAndroidApp Application. Found: "
              + application.getClass());
    }
    return ((ActivityComponentBuilderEntryPoint) activityRetainedComponentManager.generatedComponent())
        .activityComponentBuilder()
        .activity(activity)
        .build();
  }
}
