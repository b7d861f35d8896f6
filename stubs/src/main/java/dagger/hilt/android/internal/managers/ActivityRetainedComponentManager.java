// Stand-in for dagger.hilt.android.internal.managers.ActivityRetainedComponentManager (Hilt runtime 2.3x,
// com.google.dagger:hilt-android): keeps an activity's retained component in a ViewModel, so it outlives
// configuration changes.
package dagger.hilt.android.internal.managers;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

public final class ActivityRetainedComponentManager implements GeneratedComponentManager<Object> {

  /** Implemented by the singleton component. */
  public interface ActivityRetainedComponentBuilderEntryPoint {
    ActivityRetainedComponentBuilder retainedComponentBuilder();
  }

  /** Implemented by the ActivityRetainedComponent. */
  public interface ActivityRetainedLifecycleEntryPoint {
    ActivityRetainedLifecycle getActivityRetainedLifecycle();
  }

  /**
   * Unlike Hilt's own retained view model, this one has no onCleared. The retained component's
   * lifecycle is therefore never told when the activity finishes for good, and the empty Lifecycle
   * class holds no listeners to tell.
   */
  static final class ActivityRetainedComponentViewModel extends ViewModel {
    private final Object component;

    ActivityRetainedComponentViewModel(Object component) {
      this.component = component;
    }

    Object getComponent() {
      return component;
    }
  }

  private final ViewModelProvider viewModelProvider;

  private volatile Object component;
  private final Object componentLock = new Object();

  ActivityRetainedComponentManager(final ComponentActivity activity) {
    this.viewModelProvider =
        new ViewModelProvider(
            activity,
            new ViewModelProvider.Factory() {
              @NonNull
              @Override
              @SuppressWarnings("unchecked")
              public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                Object singleton =
                    ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
                Object retained =
                    ((ActivityRetainedComponentBuilderEntryPoint) singleton).retainedComponentBuilder().build();
                return (T) new ActivityRetainedComponentViewModel(retained);
              }
            });
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = viewModelProvider.get(ActivityRetainedComponentViewModel.class).getComponent();
        }
      }
    }
    return component;
  }

  /** The lifecycle object of a retained component. */
  static final class Lifecycle implements ActivityRetainedLifecycle {}
}
