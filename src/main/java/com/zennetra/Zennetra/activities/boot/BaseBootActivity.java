package com.zennetra.Zennetra.activities.boot;

import android.content.Context;

import androidx.activity.d.b;

import com.zennetra.Zennetra.activities.BaseActivity;

import n0.a.c.e;

abstract class BaseBootActivity extends BaseActivity {
    private boolean injected = false;

    BaseBootActivity() {
        super();
        // Registered in the constructor so injection runs as soon as a context is available.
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
    protected void injectIfNeeded() {
        // The flag keeps repeated callbacks from injecting twice.
        if (!injected) {
            injected = true;
            BootActivityInjector injector = (BootActivityInjector) ((n0.a.c.c) e.a(this)).c();
            injector.inject((BootActivity) e.a(this));
        }
    }
}
