/*
 * Base fragment that injects its dependencies through Hilt when it attaches. Both onAttach
 * overloads call initContextWrapper. On the first attach, that method wraps the host context in a
 * component-aware wrapper and then injects, so later attaches neither rewrap nor reinject.
 * getContext returns that wrapper, and the layout inflater is also built on a wrapped context, so
 * views inflated here see the fragment's component. The component manager is created lazily with
 * double-checked locking, and the Activity overload rejects an attach to a different activity from
 * the one already wrapped.
 */
package com.zennetra.Zennetra.activities.addonitems;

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
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;


@Instrumented
public abstract class HiltBaseFragment extends Fragment implements GeneratedComponentManagerHolder, TraceFieldInterface {
    public Trace trace;

    /**
     * Created on the first attach and kept for the fragment's life; getContext hands this out
     * instead of the raw context.
     */
    private ContextWrapper contextWrapper;

    private volatile FragmentComponentManager componentManagerField;

    private final Object lock = new Object();

    private boolean injected = false;

    HiltBaseFragment() {
        super();
    }

    private void initContextWrapper() {

        if (contextWrapper == null) {

            // The wrapper is created before injecting, so getContext already returns it when
            // injection runs.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);

            injectIfNeeded();
        }
    }

    @Override
    public final Object generatedComponent() {

        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {

        // Returns null while the fragment is not attached.
        if (super.getContext() == null) {
            return null;
        }
        // An attached fragment returns the component wrapper rather than the host's own context.
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {

        // Lets Hilt supply ViewModels requested from this fragment, falling back to the superclass
        // factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final FragmentComponentManager componentManager() {
        if (componentManagerField == null) {
            synchronized (lock) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two managers.
                if (componentManagerField == null) {
                    componentManagerField = createComponentManager();
                }
            }
        }
        return componentManagerField;
    }

    protected FragmentComponentManager createComponentManager() {

        return new FragmentComponentManager(this);
    }

    protected void injectIfNeeded() {
        if (!injected) {

            // The flag is set before the call, so a re-entrant call during injection does nothing.
            injected = true;

            ((FragmentInjector) generatedComponent()).injectFragment((AddOnItemsFragment) UnsafeCasts.unsafeCast(this));
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initContextWrapper();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {

        // Every inflater request wraps the superclass inflater anew; the result is not cached.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;

        // A wrapper left from an earlier attach must belong to this same activity. A retained
        // fragment reattached to a new activity fails here with IllegalStateException.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        // Does nothing if onAttach(Context) already created the wrapper.
        initContextWrapper();
    }



    /** @see TraceFieldInterface */
    @Override
    public void _nr_setTrace(Trace nr_trace) {
        try {
            this.trace = nr_trace;
        } catch (Exception e) {
            //Catch & discard the error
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
