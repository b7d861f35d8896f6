// Stand-in for com.uber.sdk.android.core.SupportedAppType (Uber rides-android SDK, core-android, not
// served): the Uber apps a login may go through.
package com.uber.sdk.android.core;

public enum SupportedAppType {
    UBER,
    UBER_EATS
}
