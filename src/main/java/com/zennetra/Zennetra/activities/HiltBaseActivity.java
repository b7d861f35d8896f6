package com.zennetra.Zennetra.activities;

import android.content.Context;

import androidx.activity.d.b;
import androidx.lifecycle.c0;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
abstract class HiltBaseActivity extends androidx.appcompat.app.d implements n0.a.c.c, TraceFieldInterface {
    public Trace trace;

    private volatile dagger.hilt.android.internal.managers.a componentManager;

    private final Object lock = new Object();

    private boolean injected = false;

    HiltBaseActivity() {
        super();
        // Registered in the constructor so injection runs when the context becomes available. That
        // happens inside super.onCreate, so subclasses see injected fields right after calling
        // super.onCreate.
        registerContextListener();
    }

    private void registerContextListener() {

        addOnContextAvailableListener(new b() {
            @Override
            public void a(Context context) {
                injectIfNeeded();
            }
        });
    }

    @Override
    public final Object c() {
        return componentManager().c();
    }

    @Override
    public c0.b getDefaultViewModelProviderFactory() {
        return n0.a.b.d.c.a.a(this, super.getDefaultViewModelProviderFactory());
    }

    public final dagger.hilt.android.internal.managers.a componentManager() {

        // Double-checked locking. The volatile field makes the manager created under the lock
        // visible to other threads.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {

        return new dagger.hilt.android.internal.managers.a(this);
    }

    protected void injectIfNeeded() {
        // The flag keeps injection to at most once per instance, even if the context listener
        // fires again.
        if (!injected) {
            injected = true;
            ((ActivityInjector) c()).injectActivity((BaseActivity) n0.a.c.e.a(this));
        }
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
    protected void onStart() {
        super.onStart();
        // Called after the framework callback, so the state monitor sees each start and stop once
        // per lifecycle transition.
        ApplicationStateMonitor.getInstance().activityStarted();

    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();

    }

}
