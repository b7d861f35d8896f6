package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Context;

import androidx.activity.d.b;

import com.zennetra.Zennetra.activities.BaseActivity;

/**
 * Injects {@link TrackingListActivity} once a context becomes available.
 */
public abstract class OrderSummaryHiltActivity extends BaseActivity {
  private boolean injected = false;

  /**
   * Registering in the constructor ensures injection runs as soon as a context is available,
   * before any later use of injected fields.
   */
  OrderSummaryHiltActivity() {
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(
        new b() {
          @Override
          public void a(Context context) {
            injectIfNeeded();
          }
        });
  }

  @Override
  protected void injectIfNeeded() {
        // The flag makes repeated context callbacks inject only once per activity.
        if (!injected) {
            injected = true;
            ((TrackingListActivityInjector) ((n0.a.c.c) n0.a.c.e.a(this)).c()).inject((TrackingListActivity) n0.a.c.e.a(this));
        }
    }
}
