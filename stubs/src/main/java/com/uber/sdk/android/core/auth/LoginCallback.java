// Stand-in for com.uber.sdk.android.core.auth.LoginCallback (Uber SDK, not served): told how an Uber
// login ended.
package com.uber.sdk.android.core.auth;

import com.uber.sdk.core.auth.AccessToken;

public interface LoginCallback {
    void onLoginCancel();
    void onLoginError(AuthenticationError error);
    void onLoginSuccess(AccessToken accessToken);
    void onAuthorizationCodeReceived(String authorizationCode);
}
