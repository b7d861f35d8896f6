/*
 * Adds Hilt injection to a BaseFragment subclass. On the first attach it wraps the host context in
 * a fragment component context and runs injectFragment once, which passes this fragment, cast to
 * BrowseFragment, to the generated component's onEvent. getContext returns the wrapped context, so
 * it is null before attach, and layout inflaters are wrapped in the same way. The Activity
 * overload of onAttach fails if the fragment is attached to a different activity than the wrapped
 * context's.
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


public abstract class HiltMainFragment extends BaseFragment {
  private ContextWrapper hiltContext4;
  /**
   * Limits injection to one run per instance.
   */
  private boolean injected16 = false;

  private void ensureInjected() {
    if (hiltContext4 == null) {
      hiltContext4 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }

  @Override
  public Context getContext() {
    return hiltContext4;
  }

  @Override
  protected void injectFragment() {
    if (!injected16) {
      injected16 = true;
      ((EventCallback) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).onEvent((BrowseFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureInjected();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper hiltContext = this.hiltContext4;
    Preconditions.checkState(
        hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureInjected();
  }
}
