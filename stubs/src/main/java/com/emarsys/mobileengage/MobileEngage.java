// Stand-in for com.emarsys.mobileengage.MobileEngage (Emarsys Mobile Engage 1.x, not served here).
// Keeps the push token it is given; sends nothing.
package com.emarsys.mobileengage;

public final class MobileEngage {
    private static String pushToken;

    private MobileEngage() {}

    public static void setPushToken(String token) {
        pushToken = token;
    }
}
