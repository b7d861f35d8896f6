/*
 * Performs Hilt field injection for the new-payment-method screen. The constructor registers a
 * context-available listener. When a context arrives, the activity casts itself to a
 * GeneratedComponentManager, gets a PaymentMethodInjector from its generated component and injects
 * itself as a NewPaymentMethodActivity.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zennetra.Zennetra.activities.BaseActivity;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


abstract class PaymentMethodActivityBase extends BaseActivity {
    private boolean injected21 = false;

    PaymentMethodActivityBase() {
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
        // The flag keeps injection to once per instance, even if the listener fires again or a
        // subclass calls this directly; the concrete activity must be a NewPaymentMethodActivity
        // for the cast to succeed.
        if (!injected21) {
            injected21 = true;
            ((PaymentMethodInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .inject((NewPaymentMethodActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
