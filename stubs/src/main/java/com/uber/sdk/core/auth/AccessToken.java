// Stand-in for com.uber.sdk.core.auth.AccessToken (Uber SDK, not served): the token an Uber login
// returns.
package com.uber.sdk.core.auth;

/**
 * Unlike Uber's AccessToken, this stub keeps no scopes: no scopes argument, no getScopes.
 */
public class AccessToken {
    private final long expiresIn;
    private final String token;
    private final String refreshToken;
    private final String tokenType;

    public AccessToken(long expiresIn, String token, String refreshToken, String tokenType) {
        this.expiresIn = expiresIn;
        this.token = token;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
    }

    public long getExpiresIn() { return expiresIn; }
    public String getToken() { return token; }
    public String getRefreshToken() { return refreshToken; }
    public String getTokenType() { return tokenType; }
}
