/*
 * Receives an install-referrer broadcast and hands the same context and intent, in fixed order, to
 * four third-party receivers. It then forwards any "referrer" extra to AnalyticsHelper.
 */
package com.zennetra.Zennetra.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.rallelio.sdk.internal.receivers.InstallReferrerReceiver;

public class DelegatingReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = DelegatingReferrerReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Intent: " + intent.toString());

        // Each delegate is a new instance called directly on this thread. An exception thrown by
        // any of the first three ends onReceive before the later receivers run.
        SingleInstallBroadcastReceiver s = new SingleInstallBroadcastReceiver();
        s.onReceive(context, intent);

        InstallReferrerReceiver ir = new InstallReferrerReceiver();
        ir.onReceive(context, intent);

        InstallReceiver ir2 = new InstallReceiver();
        ir2.onReceive(context, intent);

        // Only IllegalStateException from the campaign receiver is caught and logged, so the
        // referrer push below still runs when it throws.
        try {
            CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
            ctr.onReceive(context, intent);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString());
        }

        try {
            String referrer = null;
            // Without a "referrer" extra nothing is pushed. Any exception from the push is logged
            // and swallowed.
            if (intent.hasExtra("referrer")) {
                referrer = intent.getStringExtra("referrer");
                AnalyticsHelper.INSTANCE.gaPushCampaign(context, referrer);
                Log.d(TAG, "GA PUSH CAMPAIGN: " + referrer);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
