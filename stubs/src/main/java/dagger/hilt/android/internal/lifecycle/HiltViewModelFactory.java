// Stand-in for dagger.hilt.android.internal.lifecycle.HiltViewModelFactory (Hilt runtime 2.3x,
// com.google.dagger:hilt-android): view models whose class name is in the Hilt key set are made by the
// ViewModelComponent's map, all others by the delegate factory.
package dagger.hilt.android.internal.lifecycle;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistryOwner;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class HiltViewModelFactory implements ViewModelProvider.Factory {

  /** Implemented by the ViewModelComponent: the providers of the Hilt view models, by class name. */
  public interface ViewModelFactoriesEntryPoint {
    Map<String, Provider<ViewModel>> getHiltViewModelMap();
  }

  private final Set<String> hiltViewModelKeys;
  private final ViewModelProvider.Factory delegateFactory;
  private final AbstractSavedStateViewModelFactory hiltViewModelFactory;

  public HiltViewModelFactory(
      @NonNull SavedStateRegistryOwner owner,
      @Nullable Bundle defaultArgs,
      @NonNull Set<String> hiltViewModelKeys,
      @NonNull ViewModelProvider.Factory delegateFactory,
      @NonNull final ViewModelComponentBuilder viewModelComponentBuilder) {
    this.hiltViewModelKeys = hiltViewModelKeys;
    this.delegateFactory = delegateFactory;
    this.hiltViewModelFactory =
        new AbstractSavedStateViewModelFactory(owner, defaultArgs) {
          @NonNull
          @Override
          @SuppressWarnings("unchecked")
          protected <T extends ViewModel> T create(
              @NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
            Object component = viewModelComponentBuilder.savedStateHandle(handle).build();
            // Hilt gets the map through EntryPoints.get, which also unwraps a
            // GeneratedComponentManager; this stub casts the built component directly, so a
            // component that does not itself implement ViewModelFactoriesEntryPoint fails here
            // with ClassCastException.
            Provider<? extends ViewModel> provider =
                ((ViewModelFactoriesEntryPoint) component).getHiltViewModelMap().get(modelClass.getName());
            if (provider == null) {
              throw new IllegalStateException(
                  "Expected the @HiltViewModel-annotated class '" + modelClass.getName()
                      + "' to be available in the multi-binding of @HiltViewModelMap but none was found.");
            }
            return (T) provider.get();
          }
        };
  }

  @NonNull
  @Override
  public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
    if (hiltViewModelKeys.contains(modelClass.getName())) {
      return hiltViewModelFactory.create(modelClass);
    }
    return delegateFactory.create(modelClass);
  }
}
