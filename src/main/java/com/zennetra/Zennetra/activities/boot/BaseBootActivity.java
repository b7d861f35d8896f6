/*
 * Injects a BootActivity's dependencies once, as soon as the activity has a context. The
 * constructor registers a context-available listener that calls injectIfNeeded, which gets the
 * generated component by casting this instance and passes the instance to
 * BootActivityInjector.inject.
 */
package com.zennetra.Zennetra.activities.boot;

import android.content.Context;


import com.zennetra.Zennetra.activities.BaseActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


public abstract class BaseBootActivity extends BaseActivity {
    private boolean injected = false;

    BaseBootActivity() {
        super();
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
    protected void injectIfNeeded() {
        // The flag stops a second call, from the listener or a subclass, from injecting again.
        if (!injected) {
            injected = true;
            BootActivityInjector injector = (BootActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            injector.inject((BootActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
