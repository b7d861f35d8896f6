/*
 * Gives a cart fragment a Hilt-managed context and its dependencies. On the first attach, the host
 * context is wrapped by FragmentComponentManager and injection runs once. After that, getContext
 * returns the wrapper, inflaters are built over a wrapped inflater, and the default ViewModel
 * factory is routed through Hilt. The component manager is created lazily and shared by
 * generatedComponent and injectIfNeeded. A trace object is also accepted through _nr_setTrace for
 * the New Relic agent.
 */
package com.zennetra.Zennetra.activities.cart;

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
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;


@Instrumented
public abstract class BaseCartFragment extends Fragment implements GeneratedComponentManager<Object>, TraceFieldInterface {

    /**
     * Assigned by the instrumentation agent through _nr_setTrace; this class never reads it.
     */
    public Trace trace;
    /**
     * Null until the first attach; afterwards the same wrapper is reused by every later attach and
     * by getContext.
     */
    private ContextWrapper contextWrapper;
    /**
     * Volatile so that a manager written inside the lock is fully visible to threads that read it
     * without locking.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    BaseCartFragment() {}

    /**
     * Both onAttach overloads call this, but only the first call wraps the context and injects,
     * because contextWrapper stays non-null afterwards.
     */
    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectIfNeeded();
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // This is null while the fragment is not attached.
        if (super.getContext() == null) {
            return null;
        }
        // When attached, callers get the Hilt wrapper rather than the raw host context.
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Uses double-checked locking. The unlocked read skips the lock once the manager exists. The
     * second check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Overridable factory; under the default path getComponentManager calls it at most once per
     * fragment.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * The flag is set before the inject call, so a second attach does not inject again.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((CartFragmentInjector) generatedComponent()).injectCartFragment((CartFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {

        LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);

        // Wraps the inflater so views inflated through it get the component-aware context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(baseInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // True on the first attach, when there is no wrapper yet, or when re-attached to the same
        // activity. A different activity fails the check, because the wrapper built for the old
        // one would otherwise be reused.
        boolean isNotSameContext = contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity;

        Preconditions.checkState(isNotSameContext, "onAttach called multiple times with different Context! Hilt "
                + "Fragments should not be retained.");

        initContext();
    }

    /**
     * @param trace New Trace.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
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
