/*
 * Both onAttach overloads end in initContext, which wraps the host context in a component-aware
 * ContextWrapper and then calls injectIfNeeded. That method casts the component to
 * FragmentInjector and passes in this fragment as an AvailableStoresFragment. The wrapper, the
 * lazily built component manager and the injected flag are the shared state, and a non-null
 * wrapper marks initialisation as done. getContext, onGetLayoutInflater and the default ViewModel
 * factory all go through the wrapper or the component, so views and view models resolve against
 * the same graph. A Trace passed to _nr_setTrace is kept in the public trace field.
 */
package com.zennetra.Zennetra.activities.product;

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


/**
 * Base for AvailableStoresFragment: owns its Hilt component manager, returns the generated
 * component from generatedComponent(), and injects on first attach.
 */
@Instrumented public abstract class HiltBaseFragment extends Fragment implements GeneratedComponentManager<Object>, TraceFieldInterface{
    /**
     * Built on first use by getComponentManager; volatile so that the unlocked first read in the
     * double-checked pattern sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private ContextWrapper contextWrapper;
    /**
     * Guards injectIfNeeded so members are injected at most once per instance, even though both
     * onAttach overloads reach initContext.
     */
    private boolean injected = false;
    /**
     * Package-private, so only classes in this package can extend it.
     */
    HiltBaseFragment() {
    }
    private void initContext() {
        if (contextWrapper == null) {
            // The wrapper doubles as the first-attach marker, so injection only runs on the attach
            // that finds it null.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectIfNeeded();
        }
    }
    @Override public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
    @Override public Context getContext() {
        // Returns null while detached, as a plain fragment does; once attached it returns the
        // wrapper so lookups through it reach the component.
        if (super.getContext() == null) {
            return null;
        }
        return contextWrapper;
    }
    @Override public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the standard factory to DefaultViewModelFactories together with this fragment, and
        // returns the factory it builds for this fragment's view models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // The second check inside the lock stops two threads that both saw null from
                // building two managers.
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
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent()).inject(((AvailableStoresFragment) UnsafeCasts.unsafeCast(this)));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
    }
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Wraps the inflater's context so that views inflated for this fragment resolve against
        // the fragment component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // A retained fragment would be re-attached to a different activity
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
    }
    public Trace trace;

    @Override
    public void _nr_setTrace(Trace trace){
        try{
            // Kept in the public field, where subclasses and callers can read it.
            this.trace = trace;
        }catch(Exception e){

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
