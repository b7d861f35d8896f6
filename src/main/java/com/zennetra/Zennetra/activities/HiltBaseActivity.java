/*
 * Base activity that ties Dagger Hilt injection to the activity lifecycle. The constructor
 * registers a context-available listener. The first time the activity gets its context, that
 * listener casts the lazily built component manager's component to ActivityInjector and has it
 * inject this activity, and a flag keeps this to a single run. The component manager is created on
 * first use with double-checked locking on a volatile field. The class also reports activity start
 * and stop to ApplicationStateMonitor and keeps a Trace field for tracing.
 */
package com.zennetra.Zennetra.activities;

import android.content.Context;


import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

@Instrumented
abstract class HiltBaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder, TraceFieldInterface {
    public Trace trace;

    /**
     * Volatile, so a manager published by one thread is fully visible to threads that read it
     * outside the lock.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object lock = new Object();

    private boolean injected = false;

    HiltBaseActivity() {
        super();
        // Registering in the constructor puts the listener in place before onCreate dispatches
        // context availability, so fields are injected before any subclass onCreate code runs.
        registerContextListener();
    }

    private void registerContextListener() {

        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt can supply ViewModels requested from this
        // activity, falling back to the superclass factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final ActivityComponentManager componentManager() {

        if (componentManager == null) {
            synchronized (lock) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two managers.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {

        // Overridable hook, reached at most once per instance through componentManager.
        return new ActivityComponentManager(this);
    }

    protected void injectIfNeeded() {
        if (!injected) {
            // The flag is set before injecting, so a re-entrant call during injection does
            // nothing.
            injected = true;
            ((ActivityInjector) generatedComponent()).injectActivity((BaseActivity) UnsafeCasts.unsafeCast(this));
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
        // Tells the monitor that an activity started; onStop balances this with activityStopped.
        ApplicationStateMonitor.getInstance().activityStarted();

    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();

    }

}
