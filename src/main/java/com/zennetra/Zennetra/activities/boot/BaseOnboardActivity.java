package com.zennetra.Zennetra.activities.boot;

import android.content.Context;

import androidx.activity.d.b;

import com.zennetra.Zennetra.activities.BaseActivity;

import n0.a.c.e;

public abstract class BaseOnboardActivity extends BaseActivity {
    private boolean injected = false;

    BaseOnboardActivity() {
        super();
        registerContextListener();
    }

    /**
     * Registered from the constructor so injection runs once a context becomes available.
     */
    private void registerContextListener() {
        addOnContextAvailableListener(new b() {
            @Override
            public void a(Context context) {
                injectIfNeeded();
            }
        });
    }

    @Override
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            // The cast requires this activity to be an OnboardActivity; the flag above prevents
            // repeat injection.
            OnboardActivityInjector injector = (OnboardActivityInjector) ((n0.a.c.c) e.a(this)).c();
            injector.inject((OnboardActivity) e.a(this));
        }
    }
}
