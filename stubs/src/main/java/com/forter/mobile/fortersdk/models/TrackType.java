// Stand-in for com.forter.mobile.fortersdk.models.TrackType (Forter SDK, not served here).
package com.forter.mobile.fortersdk.models;

public enum TrackType {
    TAP,
    SHARE
}
