/*
 * Gives a BaseFragment subclass a component-aware context on its first attach and then calls
 * injectFragment, which passes the fragment, cast to RootHomeFragment, to onSelectionChanged on
 * the generated component cast to OrderCallback. Both onAttach overloads lead to ensureInjected,
 * and getContext and onGetLayoutInflater hand out the wrapper afterwards.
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
 * Wraps the fragment context and injects {@link RootHomeFragment} once it is attached.
 */
public abstract class HiltFragmentGamma extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
        // Guarded so that a second attach does no work. The base context is taken from super
        // because the overridden getContext returns the wrapper, which is null here.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

  @Override
  public Context getContext() {
        // Null before onAttach has run, since the wrapper is only assigned in ensureInjected.
        return componentContext;
    }

  @Override
  protected void injectFragment() {
        if (!injected) {
            injected = true;
            ((OrderCallback) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onSelectionChanged((RootHomeFragment) UnsafeCasts.unsafeCast(this));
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
    // Wrapping the inflater gives inflated views the fragment's component context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException when the current wrapper's activity differs from the one now
    // attaching.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
