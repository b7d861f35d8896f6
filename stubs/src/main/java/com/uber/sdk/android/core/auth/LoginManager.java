// Stand-in for com.uber.sdk.android.core.auth.LoginManager (Uber SDK, a sign-in SDK not served).
// There is no Uber app or Uber login here: login() answers the callback with
// AuthenticationError.UNAVAILABLE, so the screen shows its connection error.
package com.uber.sdk.android.core.auth;

import android.app.Activity;
import android.content.Intent;

import com.uber.sdk.android.core.SupportedAppType;

import java.util.Collection;

public class LoginManager {
    private final AccessTokenStorage accessTokenStorage;
    private final LoginCallback callback;

    public LoginManager(AccessTokenStorage accessTokenStorage, LoginCallback callback) {
        this.accessTokenStorage = accessTokenStorage;
        this.callback = callback;
    }

    public LoginManager setProductFlowPriority(Collection<SupportedAppType> productFlowPriority) {
        return this;
    }

    public void login(Activity activity) {
        callback.onLoginError(AuthenticationError.UNAVAILABLE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public AccessTokenStorage getAccessTokenStorage() {
        return accessTokenStorage;
    }
}
