// Stand-in for com.google.ads.conversiontracking.InstallReceiver (Google Ads conversion-tracking SDK,
// not served here): the INSTALL_REFERRER receiver. The stand-in reports no conversion.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
