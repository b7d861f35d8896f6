/*
 * Gives a BaseFragment subclass a component-aware context on its first attach and then calls
 * injectFragment, which passes the fragment, cast to FacetFragment, to onShelfChanged on the
 * generated component cast to ShelfListener. Both onAttach overloads lead to ensureInjected, and
 * getContext and onGetLayoutInflater hand out the wrapper afterwards.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;


/**
 * Wraps the fragment context and injects {@link FacetFragment} once it is attached.
 */
public abstract class HiltFragmentAlpha extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
        // Only the first attach builds the wrapper. super.getContext() is needed here because this
        // class's getContext would return the still-null wrapper.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

  @Override
  public Context getContext() {
        // Returns null before the first onAttach, because the wrapper is only created there.
        return componentContext;
    }

  @Override
  protected void injectFragment() {
        // The flag limits the component call to one per instance, even if injectFragment runs
        // again.
        if (!injected) {
            injected = true;
            ((ShelfListener) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onShelfChanged((FacetFragment) UnsafeCasts.unsafeCast(this));
        }
    }

  @Override
  public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle bundle) {
    LayoutInflater inflater = super.onGetLayoutInflater(bundle);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when the wrapper already exists and was built for a different
    // activity than this attach.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
