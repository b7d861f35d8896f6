package com.zennetra.Zennetra.activities.boot;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.c0;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import dagger.hilt.android.internal.managers.f;

import n0.a.b.d.c.a;
import n0.a.c.c;
import n0.a.c.d;
import n0.a.c.e;

@Instrumented
public abstract class BaseHiltFragment extends Fragment implements c, TraceFieldInterface {
    public Trace trace;

    private ContextWrapper contextWrapper;

    /**
     * volatile plus componentLock make the lazy creation in getComponentManager happen only once
     * across threads, using double-checked locking.
     */
    private volatile f componentManager;
    private final Object componentLock;
    private boolean injected;

    BaseHiltFragment() {
        super();
        this.componentLock = new Object();
        this.injected = false;
    }

    private void initializeContext() {
        // Both onAttach overloads end here; the null check limits the wrapper and the injection to
        // the first attach.
        if (contextWrapper == null) {
            contextWrapper = f.b(super.getContext(), this);
            injectFragment();
        }
    }

    @Override
    public final Object c() {
        return getComponentManager().c();
    }

    @Override
    public Context getContext() {
        // Returns null until the fragment has been attached.
        return contextWrapper;
    }

    @Override
    public c0.b getDefaultViewModelProviderFactory() {
        return a.b(this, super.getDefaultViewModelProviderFactory());
    }

    public final f getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected f createComponentManager() {
        return new f(this);
    }

    protected void injectFragment() {
        if (!injected) {
            injected = true;
            FragmentInjector injector = ((FragmentInjector) this.c());
            injector.inject((BootFragment) e.a(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeContext();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(f.d(localInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        d.c(
                contextWrapper == null || f.e(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeContext();
    }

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
