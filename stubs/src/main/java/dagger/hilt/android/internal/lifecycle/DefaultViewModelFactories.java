// Stand-in for dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories (Hilt runtime 2.3x,
// com.google.dagger:hilt-android): the default ViewModelProvider.Factory of Hilt activities and fragments.
package dagger.hilt.android.internal.lifecycle;

import android.app.Application;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistryOwner;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

import java.util.Set;

public final class DefaultViewModelFactories {
  private DefaultViewModelFactories() {}

  public static ViewModelProvider.Factory getActivityFactory(
      ComponentActivity activity, ViewModelProvider.Factory delegateFactory) {
    return ((ActivityEntryPoint) ((GeneratedComponentManager<?>) activity).generatedComponent())
        .getHiltInternalFactoryFactory()
        .fromActivity(activity, delegateFactory);
  }

  public static ViewModelProvider.Factory getFragmentFactory(
      Fragment fragment, ViewModelProvider.Factory delegateFactory) {
    return ((FragmentEntryPoint) ((GeneratedComponentManager<?>) fragment).generatedComponent())
        .getHiltInternalFactoryFactory()
        .fromFragment(fragment, delegateFactory);
  }

  /** Makes the Hilt factory of an activity or fragment from the app's Hilt view model keys. */
  public static final class InternalFactoryFactory {
    private final Set<String> keySet;
    private final ViewModelComponentBuilder viewModelComponentBuilder;

    InternalFactoryFactory(
        Application application, Set<String> keySet, ViewModelComponentBuilder viewModelComponentBuilder) {
      this.keySet = keySet;
      this.viewModelComponentBuilder = viewModelComponentBuilder;
    }

    ViewModelProvider.Factory fromActivity(
        ComponentActivity activity, ViewModelProvider.Factory delegateFactory) {
      return getHiltViewModelFactory(
          activity,
          activity.getIntent() != null ? activity.getIntent().getExtras() : null,
          delegateFactory);
    }

    ViewModelProvider.Factory fromFragment(Fragment fragment, ViewModelProvider.Factory delegateFactory) {
      return getHiltViewModelFactory(fragment, fragment.getArguments(), delegateFactory);
    }

    private ViewModelProvider.Factory getHiltViewModelFactory(
        SavedStateRegistryOwner owner, @Nullable Bundle defaultArgs, ViewModelProvider.Factory delegate) {
      // The delegate is passed on as given, and the application given to the constructor is not
      // kept. In Hilt's own class, a null delegate is replaced by a SavedStateViewModelFactory
      // built from the application, owner and default arguments.
      return new HiltViewModelFactory(owner, defaultArgs, keySet, delegate, viewModelComponentBuilder);
    }
  }

  /** Implemented by the ActivityComponent. */
  public interface ActivityEntryPoint {
    InternalFactoryFactory getHiltInternalFactoryFactory();
  }

  /** Implemented by the FragmentComponent. */
  public interface FragmentEntryPoint {
    InternalFactoryFactory getHiltInternalFactoryFactory();
  }
}
