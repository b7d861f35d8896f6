/*
 * Base for ProductAttributeFragment that owns a FragmentComponentManager and injects the fragment
 * once, on its first attach. Either onAttach overload calls ensureInjected, which creates the
 * component-aware context wrapper and then calls injectFragment. That method casts the component
 * to SheetInjector and passes this fragment in as a ProductAttributeFragment. The manager is
 * created under componentManagerLock on the first call to generatedComponent.
 */
package com.zennetra.Zennetra.activities.product;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;


public abstract class HiltFragmentBase extends BaseFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    /**
     * Set before the inject call, so any later call to injectFragment does nothing.
     */
    private boolean injected6 = false;
    private volatile FragmentComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private void ensureInjected() {
        // A null wrapper means this is the first attach; later attaches skip both wrapper creation
        // and injection.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }
    @Override public Context getContext() {
        // Returns the wrapper unconditionally, so this is null before the first attach.
        return contextWrapper;
    }
    @Override public Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // Rechecked under the lock so concurrent first calls share one manager.
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }
    protected void injectFragment() {
        if (!injected6) {
            // The cast to ProductAttributeFragment requires the concrete subclass to be that type;
            // any other subclass fails here with ClassCastException.
            injected6 = true;
            ((SheetInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSheet(((ProductAttributeFragment) UnsafeCasts.unsafeCast(this)));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Wrapping the inflater context lets views inflated here look up the fragment component.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // A retained fragment would be re-attached to a different activity
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Runs after the retained-fragment check, so a mismatched activity throws before any
        // injection.
        ensureInjected();
    }
}
