// Stand-in for dagger.hilt.android.internal.builders.ViewModelComponentBuilder (Hilt runtime, com.google.dagger:hilt-android).
package dagger.hilt.android.internal.builders;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.components.ViewModelComponent;

public interface ViewModelComponentBuilder {
  ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

  ViewModelComponent build();
}
