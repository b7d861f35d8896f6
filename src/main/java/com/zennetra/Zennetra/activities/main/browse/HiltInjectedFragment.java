/*
 * Adds Hilt injection to a BaseFragment. On the first attach it wraps the base context in a
 * fragment context wrapper, returns that wrapper from getContext, and runs injection at most once.
 * Layout inflaters are rebuilt on the same kind of wrapper, so views inflated by this fragment see
 * it. The Activity overload of onAttach also checks that a repeated attach comes from the same
 * activity as the stored wrapper.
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



public abstract class HiltInjectedFragment extends BaseFragment {
    private ContextWrapper hiltContext2;
    private boolean injected12 = false;

    /**
     * The wrapper also serves as the set-up marker: once it exists, later attaches skip both
     * wrapping and injection.
     */
    private void ensureInjected() {
        if (hiltContext2 == null) {
            hiltContext2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injectFragment();
        }
    }



    @Override
    public Context getContext() {
        return hiltContext2;
    }

    @Override
    protected void injectFragment() {
        // injected12 prevents a second injection even if injectFragment is called directly.
        if (!injected12) {
            injected12 = true;
            ProductListListener fragmentComponent = (ProductListListener) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            MyReviewsFragment fragment = (MyReviewsFragment) UnsafeCasts.unsafeCast(this);
            fragmentComponent.onProductsChanged(fragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureInjected();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstance) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstance);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = hiltContext2;
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureInjected();
    }
}
