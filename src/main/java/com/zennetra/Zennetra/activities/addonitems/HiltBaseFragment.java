package com.zennetra.Zennetra.activities.addonitems;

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

import n0.a.b.d.c.a;

@Instrumented
public abstract class HiltBaseFragment extends Fragment implements n0.a.c.c, TraceFieldInterface {
    public Trace trace;

    private ContextWrapper contextWrapper;

    private volatile dagger.hilt.android.internal.managers.f componentManagerField;

    private final Object lock = new Object();

    private boolean injected = false;

    HiltBaseFragment() {
        super();
    }

    private void initContextWrapper() {

        // Runs only on the first attach. Injection follows immediately, so injected fields are set
        // by the time onAttach returns.
        if (contextWrapper == null) {

            contextWrapper = dagger.hilt.android.internal.managers.f.b(super.getContext(), this);

            injectIfNeeded();
        }
    }

    @Override
    public final Object c() {

        return componentManager().c();
    }

    @Override
    public Context getContext() {

        // Returns null until the first onAttach has run.
        return contextWrapper;
    }

    @Override
    public c0.b getDefaultViewModelProviderFactory() {

        return a.b(this, super.getDefaultViewModelProviderFactory());
    }

    public final dagger.hilt.android.internal.managers.f componentManager() {
        // Double-checked locking, as in HiltBaseActivity; the field is volatile for safe
        // publication.
        if (componentManagerField == null) {
            synchronized (lock) {
                if (componentManagerField == null) {
                    componentManagerField = createComponentManager();
                }
            }
        }
        return componentManagerField;
    }

    protected dagger.hilt.android.internal.managers.f createComponentManager() {

        return new dagger.hilt.android.internal.managers.f(this);
    }

    protected void injectIfNeeded() {
        // At most one injection per instance, even if onAttach is called twice.
        if (!injected) {

            injected = true;

            ((FragmentInjector) c()).injectFragment((AddOnItemsFragment) n0.a.c.e.a(this));
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initContextWrapper();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {

        return LayoutInflater.from(dagger.hilt.android.internal.managers.f.d(super.onGetLayoutInflater(savedInstanceState), this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;

        // A second attach to a different activity fails this check. A fragment re-attached to the
        // same activity passes it, and initContextWrapper then does nothing.
        n0.a.c.d.c(wrapper == null || dagger.hilt.android.internal.managers.f.e(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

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
