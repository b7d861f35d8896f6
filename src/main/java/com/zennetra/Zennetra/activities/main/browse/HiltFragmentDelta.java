/*
 * Gives a BaseFragment subclass a component-aware context on its first attach and then calls
 * injectFragment, which passes the fragment, cast to ShelvesFragment, to onCategorySelected on the
 * generated component cast to CategorySelectionListener. Both onAttach overloads lead to
 * ensureInjected, and getContext and onGetLayoutInflater hand out the wrapper afterwards.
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
 * Wraps the fragment context and injects {@link ShelvesFragment} once it is attached.
 */
public abstract class HiltFragmentDelta extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean injected = false;

  private void ensureInjected() {
        // The null check makes a second attach a no-op. The base class's context is read because
        // this class's getContext would give back the unset wrapper.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }

  @Override
  public Context getContext() {
        // Null before the first onAttach, since only ensureInjected assigns the wrapper.
        return componentContext;
    }

  @Override
  protected void injectFragment() {
        if (!injected) {
            injected = true;
            ((CategorySelectionListener) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onCategorySelected((ShelvesFragment) UnsafeCasts.unsafeCast(this));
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
    // Views inflated for this fragment get a context wrapped with the fragment's component rather
    // than the plain one.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws IllegalStateException if the fragment is attached again to a different activity than
    // the one its wrapper came from.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureInjected();
  }
}
