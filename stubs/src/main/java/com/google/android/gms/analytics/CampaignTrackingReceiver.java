// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (Google Analytics v4, not
// served here): the INSTALL_REFERRER receiver. The stand-in has no campaign store, so it only
// accepts the broadcast.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
