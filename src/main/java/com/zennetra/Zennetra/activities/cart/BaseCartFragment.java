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

import n0.a.b.d.c.a;

@Instrumented
public abstract class BaseCartFragment extends Fragment implements n0.a.c.c, TraceFieldInterface {

    public Trace trace;
    private ContextWrapper contextWrapper;
    private volatile dagger.hilt.android.internal.managers.f componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    BaseCartFragment() {}

    private void initContext() {
        // The wrapper is built only once. Injection follows immediately, so injected fields are
        // set during the first onAttach.
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.f.b(super.getContext(), this);
            injectIfNeeded();
        }
    }

    @Override
    public final Object c() {
        return getComponentManager().c();
    }

    @Override
    public Context getContext() {
        // This is null until the fragment has been attached.
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return a.b(this, super.getDefaultViewModelProviderFactory());
    }

    public final dagger.hilt.android.internal.managers.f getComponentManager() {
        // Double-checked lock. The volatile read skips the lock once the manager exists, and the
        // inner null check stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.f createComponentManager() {
        return new dagger.hilt.android.internal.managers.f(this);
    }

    protected void injectIfNeeded() {
        // The flag is set before injecting, so a failed injection is not retried.
        if (!injected) {
            injected = true;
            ((CartFragmentInjector) c()).injectCartFragment((CartFragment) n0.a.c.e.a(this));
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

        return LayoutInflater.from(dagger.hilt.android.internal.managers.f.d(baseInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both onAttach overloads can run for one attach. initContext does nothing on the second
        // call.
        boolean isNotSameContext = contextWrapper == null || dagger.hilt.android.internal.managers.f.e(contextWrapper) == activity;

        n0.a.c.d.c(isNotSameContext, "onAttach called multiple times with different Context! Hilt "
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
