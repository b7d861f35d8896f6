/*
 * Injects SignupActivity's dependencies once, when the activity first gets a context. The
 * constructor registers a listener that calls injectIfNeeded. That method takes the activity's
 * component as a SignupInjector and injects the activity, and the injected flag blocks any repeat.
 */
package com.zennetra.Zennetra.activities.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zennetra.Zennetra.activities.BaseActivity;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


public abstract class SignupBaseActivity extends BaseActivity {
  private boolean injected = false;
  SignupBaseActivity() {
    registerContextListener();
  }

  // Injects dependencies once a context becomes available.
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
    if (!injected) {
      // The flag is set before injecting, so a nested call returns at once.
      injected = true;
      ((SignupInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSignupActivity((SignupActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
