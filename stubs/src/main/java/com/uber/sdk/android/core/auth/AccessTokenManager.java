// Stand-in for com.uber.sdk.android.core.auth.AccessTokenManager (Uber SDK, not served): keeps the
// Uber access token in memory for this process.
package com.uber.sdk.android.core.auth;

import android.content.Context;

import com.uber.sdk.core.auth.AccessToken;

public class AccessTokenManager implements AccessTokenStorage {
    private AccessToken accessToken;

    public AccessTokenManager(Context context) {
    }

    @Override public AccessToken getAccessToken() { return accessToken; }
    @Override public void setAccessToken(AccessToken accessToken) { this.accessToken = accessToken; }
    @Override public void removeAccessToken() { accessToken = null; }
}
