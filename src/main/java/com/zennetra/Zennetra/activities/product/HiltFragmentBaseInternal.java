/*
 * Package-private base for ProductDetailFragment that owns a FragmentComponentManager and injects
 * the fragment once, on its first attach. Either onAttach overload calls ensureInjected, which
 * creates the component-aware context wrapper and then calls injectFragment. That method casts the
 * component to ContainerInjector and passes this fragment in as a ProductDetailFragment. The
 * manager is created together with the instance.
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


abstract class HiltFragmentBaseInternal extends BaseFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    /**
     * Set before the inject call, so repeated calls to injectFragment do nothing.
     */
    private boolean injected7 = false;
    /**
     * Built at construction, so generatedComponent never has to check for null.
     */
    private final FragmentComponentManager componentManager = new FragmentComponentManager(this);
    private void ensureInjected() {
        // A null wrapper marks the first attach; later attaches skip both wrapper creation and
        // injection.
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
        return componentManager.generatedComponent();
    }
    protected void injectFragment() {
        if (!injected7) {
            // The cast to ProductDetailFragment requires the concrete subclass to be that type,
            // otherwise it throws ClassCastException.
            injected7 = true;
            ((ContainerInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectContainer(((ProductDetailFragment) UnsafeCasts.unsafeCast(this)));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // A retained fragment would be re-attached to a different activity
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureInjected();
    }
}
