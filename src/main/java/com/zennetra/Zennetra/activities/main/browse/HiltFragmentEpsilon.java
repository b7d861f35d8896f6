/*
 * Gives a BaseFragment subclass a component-aware context on its first attach and then calls
 * injectFragment, which passes the fragment, cast to UnreviewedItemsFragment, to onDealsChanged on
 * the generated component cast to DealsListener. Both onAttach overloads lead to ensureInjected,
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
 * Wraps the fragment context and injects {@link UnreviewedItemsFragment} once it is attached.
 */
public abstract class HiltFragmentEpsilon extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
        // Runs once per instance. super.getContext() is required because the overridden getContext
        // returns the wrapper, which is not built yet.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

  @Override
  public Context getContext() {
        // Returns null until the fragment has been attached at least once.
        return componentContext;
    }

  @Override
  protected void injectFragment() {
        // The flag stops a second component call if injectFragment is reached again.
        if (!injected) {
            injected = true;
            ((DealsListener) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onDealsChanged((UnreviewedItemsFragment) UnsafeCasts.unsafeCast(this));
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
    // An existing wrapper that belongs to another activity makes this throw IllegalStateException.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
