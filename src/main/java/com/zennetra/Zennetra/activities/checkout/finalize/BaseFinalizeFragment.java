/*
 * Base for the checkout review fragment that adds Hilt injection and New Relic tracing to the
 * fragment lifecycle. On the first attach it wraps the host context in a component-aware
 * ContextWrapper and then injects the fragment once through FinalizeInjector. getContext and the
 * layout inflater hand out such wrappers, so lookups resolve through the fragment's component. The
 * FragmentComponentManager is built lazily and shared by generatedComponent and inject.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;



@Instrumented
abstract class BaseFinalizeFragment extends Fragment implements GeneratedComponentManager<Object>, TraceFieldInterface {
  public Trace _nr_trace;

  private ContextWrapper componentContext;

  /**
   * Volatile so that the double-checked creation in getComponentManager makes a fully built
   * manager visible to other threads.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object lock = new Object();

  /**
   * Keeps inject to one run even when attach happens again.
   */
  private boolean injected = false;

  private void ensureComponentContext() {
    if (this.componentContext == null) {
      // The wrapper is set before inject runs, so a later attach finds it non-null and skips both
      // steps.
      this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      inject();
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Returns null while the fragment is not attached.
    if (super.getContext() == null) {
      return null;
    }
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the default one so that Hilt can create view models requested here.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        // Checked again inside the lock so that two threads that both passed the first check still
        // create only one manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * The cast only succeeds when this instance is a CheckoutReviewFragment.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((FinalizeInjector) generatedComponent())
      .injectFragment((CheckoutReviewFragment) UnsafeCasts.unsafeCast(this));
    }
  }
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
  }
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Views inflated by this fragment get their own component-aware wrapper, so they can reach the
    // fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // The first attach always passes because no wrapper exists yet; a re-attach passes only if the
    // wrapper's activity is the same one.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureComponentContext();
  }
    @Override
    public void _nr_setTrace(Trace trace) {
      try {
        this._nr_trace = trace;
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
    }}
