/*
 * Base activity that injects the schedule delivery activity through Hilt once a context is
 * available. The constructor registers a context listener whose callback calls injectIfNeeded, and
 * the injected5 flag makes any later call do nothing. The casts need the concrete activity to be a
 * ScheduleDeliveryActivity that has a generated component.
 */
package com.zennetra.Zennetra.activities.checkout.schedule;

import android.content.Context;

import com.zennetra.Zennetra.activities.BaseActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


public abstract class SchedulingBaseActivity extends BaseActivity {
    private boolean injected5 = false;

    SchedulingBaseActivity() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        injectIfNeeded();
                    }
                });
    }

    @Override
    protected void injectIfNeeded() {
        if (!injected5) {
            injected5 = true;
            ((ScheduleDeliveryInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectScheduleDelivery((ScheduleDeliveryActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
