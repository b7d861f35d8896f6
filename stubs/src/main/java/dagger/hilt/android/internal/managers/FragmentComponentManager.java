// Stand-in for dagger.hilt.android.internal.managers.FragmentComponentManager (Hilt runtime 2.3x,
// com.google.dagger:hilt-android): makes a fragment's component from its host activity's component.
package dagger.hilt.android.internal.managers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public class FragmentComponentManager implements GeneratedComponentManager<Object> {
  /** Implemented by the ActivityComponent. */
  public interface FragmentComponentBuilderEntryPoint {
    FragmentComponentBuilder fragmentComponentBuilder();
  }

  private volatile Object component;
  private final Object componentLock = new Object();
  private final Fragment fragment;

  public FragmentComponentManager(Fragment fragment) {
    this.fragment = fragment;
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

  private Object createComponent() {
    Object host = fragment.getHost();
    // A fragment with no host fails here with IllegalStateException, whereas Hilt's
    // FragmentComponentManager checks the host with checkNotNull and so throws
    // NullPointerException for the same case.
    Preconditions.checkState(host != null, "Hilt Fragments must be attached before creating the component.");
    Preconditions.checkState(
        host instanceof GeneratedComponentManager,
        "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s",
        host.getClass());
    return ((FragmentComponentBuilderEntryPoint) ((GeneratedComponentManager<?>) host).generatedComponent())
        .fragmentComponentBuilder()
        .fragment(fragment)
        .build();
  }

  public static ContextWrapper createContextWrapper(Context base, Fragment fragment) {
    return new ViewComponentManager.FragmentContextWrapper(base, fragment);
  }

  public static ContextWrapper createContextWrapper(LayoutInflater baseInflater, Fragment fragment) {
    return new ViewComponentManager.FragmentContextWrapper(baseInflater, fragment);
  }

  public static final Context findActivity(Context context) {
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return context;
  }
}
