package com.zennetra.Zennetra.activities.checkout.schedule;

import android.content.Context;

import com.zennetra.Zennetra.activities.BaseActivity;

import n0.a.c.e;

public abstract class SchedulingBaseActivity extends BaseActivity {
    private boolean injected5 = false;

    SchedulingBaseActivity() {
        super();
        // Registered in the constructor so injection runs as soon as a context is available.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(
                new androidx.activity.d.b() {
                    @Override
                    public void a(Context context) {
                        injectIfNeeded();
                    }
                });
    }

    @Override
    protected void injectIfNeeded() {
        // The flag stops a second injection if this is reached again.
        if (!injected5) {
            injected5 = true;
            ((ScheduleDeliveryInjector) ((n0.a.c.c) e.a(this)).c()).injectScheduleDelivery((ScheduleDeliveryActivity) e.a(this));
        }
    }
}
