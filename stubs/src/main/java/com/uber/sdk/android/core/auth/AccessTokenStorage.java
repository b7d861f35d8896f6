// Stand-in for com.uber.sdk.android.core.auth.AccessTokenStorage (Uber SDK, not served).
package com.uber.sdk.android.core.auth;

import com.uber.sdk.core.auth.AccessToken;

public interface AccessTokenStorage {
    AccessToken getAccessToken();
    void setAccessToken(AccessToken accessToken);
    void removeAccessToken();
}
