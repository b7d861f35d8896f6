/*
 * Gives a BaseFragment subclass a component-aware context on its first attach and then calls
 * injectFragment, which passes the fragment, cast to UserReviewsFragment, to onDataReady on the
 * generated component cast to ScreenCallback. Both onAttach overloads lead to ensureInjected, and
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
 * Wraps the fragment context and injects {@link UserReviewsFragment} once it is attached.
 */
public abstract class HiltFragmentBeta extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
        // Later attaches skip this block. super.getContext() is used because this class's own
        // getContext returns the wrapper, which is still null at this point.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

  @Override
  public Context getContext() {
        // Null until ensureInjected has run from an onAttach call.
        return componentContext;
    }

  @Override
  protected void injectFragment() {
        // Setting the flag first keeps the component call to a single run per fragment instance.
        if (!injected) {
            injected = true;
            ((ScreenCallback) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onDataReady((UserReviewsFragment) UnsafeCasts.unsafeCast(this));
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
    // Fails with IllegalStateException if a later attach brings a different activity than the one
    // the existing wrapper was built on.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
