// Stand-in for the Button SDK's install-referrer receiver (com.usebutton.sdk.internal.receivers.
// InstallReferrerReceiver, here under the app's com.rallelio name; not served). Reports no attribution.
package com.rallelio.sdk.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
