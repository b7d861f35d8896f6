/*
 * Hooks dependency injection into the cart activity's startup. The constructor registers a
 * context-available listener. When the context arrives, the component taken from this activity is
 * cast to CartActivityInjector and injects into this instance as a CartActivity.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zennetra.Zennetra.activities.BaseActivity;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseCartActivity extends BaseActivity {

    /**
     * Set before the inject call, so any later context callback skips injection and it runs at
     * most once per instance.
     */
    private boolean injected4 = false;

    BaseCartActivity() {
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
        if (!injected4) {
            injected4 = true;
            ((CartActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectCartActivity((CartActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
