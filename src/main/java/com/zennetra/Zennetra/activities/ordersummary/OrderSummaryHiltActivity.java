/*
 * Registers, in the constructor, a context-available listener that calls injectIfNeeded. That
 * method casts the generated component to TrackingListActivityInjector and injects this activity
 * as a TrackingListActivity, so injection happens once the activity has a context, early in its
 * creation.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Context;


import com.zennetra.Zennetra.activities.BaseActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects {@link TrackingListActivity} once a context becomes available.
 */
public abstract class OrderSummaryHiltActivity extends BaseActivity {
  private boolean injected = false;

  OrderSummaryHiltActivity() {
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
        // The flag keeps injection to one run, even if the callback fires again or injectIfNeeded
        // is called elsewhere.
        if (!injected) {
            injected = true;
            ((TrackingListActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((TrackingListActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
