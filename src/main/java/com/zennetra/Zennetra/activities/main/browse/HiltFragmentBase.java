/*
 * Base fragment that creates its Hilt component manager lazily and injects itself once on the
 * first attach. Injection goes through the generated component cast to FragmentInjector, with this
 * fragment cast to BaseFragment. The host context and layout inflaters are wrapped by
 * FragmentComponentManager, and the default view-model factory is routed through Hilt's fragment
 * factory. It also stores the trace object handed in by the New Relic agent.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;


@Instrumented
abstract class HiltFragmentBase extends Fragment implements GeneratedComponentManager<Object>, TraceFieldInterface {
  private ContextWrapper hiltContext;
  /**
   * Volatile so that double-checked creation in getComponentManager publishes a fully built
   * manager to other threads.
   */
  private volatile FragmentComponentManager componentManager;
  public Trace trace;
  private final Object componentLock = new Object();
  /**
   * Guards injectFragment, so injection runs once even if ensureInjected is reached again.
   */
  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  private void ensureInjected() {
    if (hiltContext == null) {
      hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectFragment();
    }
  }

  @Override
  public Context getContext() {
    // Null until onAttach has run ensureInjected.
    return hiltContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Returns the component manager for this fragment, creating it once.
   */
  public final FragmentComponentManager getComponentManager() {
    // The unlocked read skips the lock once the manager exists; the second check under the lock
    // stops two threads from both creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager. Subclasses can override this
   * method to provide custom implementation.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Injects the Fragment if not already injected.
   */
  protected void injectFragment() {
    if (!injected) {
      injected = true;
      ((FragmentInjector) generatedComponent()).injectFragment((BaseFragment) UnsafeCasts.unsafeCast(this));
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
    ContextWrapper hiltContext = this.hiltContext;
    // A retained fragment attached again to another activity fails here instead of keeping the old
    // wrapped context.
    Preconditions.checkState(
        hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureInjected();
  }

  @Override
  public void _nr_setTrace(Trace trace) {
    // Stores the trace given by the agent; any exception is ignored.
    try {
      this.trace = trace;
    } catch (Exception e) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
