// Stand-in for com.uber.sdk.android.core.auth.AuthenticationError (Uber SDK, not served).
package com.uber.sdk.android.core.auth;

public enum AuthenticationError {
    CANCELLED,
    UNAVAILABLE,
    UNKNOWN
}
