/*
 * Base activity for AddressEditorActivity that performs dependency injection: the constructor
 * registers a context-available listener, and when the context arrives injectIfNeeded casts this
 * object to a generated component manager and passes it, as an AddressEditorActivity, to
 * AddressEditorInjector.inject.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zennetra.Zennetra.activities.BaseActivity;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;


public abstract class AddressEditorBase extends BaseActivity {

    private boolean injected = false;

    AddressEditorBase() {
        super();
        this.registerContextListener();
    }

    private void registerContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                AddressEditorBase.this.injectIfNeeded();
            }
        });
    }

    // Runs dependency injection once, when the context first becomes available
    @Override
    protected void injectIfNeeded() {
        if (!this.injected) {
            // The flag is set before inject runs, so a repeated context callback or a re-entrant
            // call skips injection.
            this.injected = true;
            ((AddressEditorInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(
                    (AddressEditorActivity) UnsafeCasts.unsafeCast(this)
            );
        }
    }
}
