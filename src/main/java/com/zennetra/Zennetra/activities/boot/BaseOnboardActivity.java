/*
 * Injects an OnboardActivity's dependencies once, when its context becomes available. The listener
 * registered in the constructor calls injectIfNeeded, which casts this instance to reach its
 * generated component and hands the instance to OnboardActivityInjector.inject.
 */
package com.zennetra.Zennetra.activities.boot;

import android.content.Context;


import com.zennetra.Zennetra.activities.BaseActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


public abstract class BaseOnboardActivity extends BaseActivity {
    private boolean injected = false;

    BaseOnboardActivity() {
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
        // The flag keeps injection to one run, even if injectIfNeeded is called again.
        if (!injected) {
            injected = true;
            OnboardActivityInjector injector = (OnboardActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            injector.inject((OnboardActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
