/*
 * Records that an order notification was opened, forwards the user into the app and then stops
 * itself. It is only ever started, never bound.
 */
package com.zennetra.Zennetra.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.PushTools;

/**
 * Started by a tapped order notification (PushTools.createIntent): reports the open, then opens the
 * app at the push's click_url through LaunchActivity (PushTools.intentOrder).
 */
public class ZennetraTrackMessageOpenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle payload = intent.getBundleExtra(NavTools.EXTRA_NOTIFICATION_PAYLOAD);
            String clickUrl = payload != null ? payload.getString(PushTools.FIELD_CLICK_URL) : null;
            // The open is reported even when the payload or its click URL is missing; in that case
            // the URL sent is empty.
            AnalyticsTracker.trackPushOpened(this, clickUrl != null ? clickUrl : "");
            startActivity(PushTools.intentOrder(this, intent));
        }
        // Every start ends here, with or without an intent. START_NOT_STICKY asks the system not
        // to recreate the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
