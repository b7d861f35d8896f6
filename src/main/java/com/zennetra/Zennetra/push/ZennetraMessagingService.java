package com.zennetra.Zennetra.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.ZennetraService;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.zennetra.Zennetra.util.PushTools;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.util.Map;

import javax.inject.Inject;

/**
 * FCM service. A new registration token is stored and registered with the backend; an order-status
 * push is shown as a notification whose tap opens ZennetraTrackMessageOpenService. Iterable pushes
 * ("itbl" payload) are handled by the Iterable SDK.
 */
public class ZennetraMessagingService extends FirebaseMessagingService {

    public static final String TAG = ZennetraMessagingService.class.getName();
    @Inject
    ZennetraService mZennetraService;

    @Override
    public void onCreate() {
        super.onCreate();
        DaggerZennetraInjectionComponent.create().inject(this);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Updated Firebase Push Token: " + token);

        new SharedPrefManager(this).savePushToken(token);
        AnalyticsTracker.trackPushTokenUpdated(this, token);
        mZennetraService.updatePushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();

        PushTools.PushType type = PushTools.getNotificationPushType(data);
        if (type == PushTools.PushType.ITERABLE) {
            IterableFirebaseMessagingService.handleMessageReceived(this, message);
        } else if (type == PushTools.PushType.ORDER_STATUS) {
            Notification notification = PushTools.createOrderNotification(this, data);
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel named by the notification must exist, or the notification is dropped.
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(notification.getChannelId(), PushTools.getPushOrderUpdatesLabel(), NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationManagerCompat.from(this).notify((int) System.currentTimeMillis(), notification);
        }
    }

    /**
     * Asks Firebase for the current token, stores it and registers it with the backend (for the
     * signed-in user, else for the device).
     */
    public static void updateFirebaseToken(final ZennetraApiClient apiClient) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                new SharedPrefManager(App.get()).savePushToken(task.getResult());
                apiClient.updatePushToken(task.getResult());
            } else {
                Log.w(TAG, "No Firebase Push Token", task.getException());
            }
        });
    }

    /**
     * After sign-up or login: registers the stored token for the now signed-in user, or fetches one.
     */
    public static void registerDevice(ZennetraApiClient apiClient) {
        String token = new SharedPrefManager(App.get()).getPushToken();
        if (token != null) {
            apiClient.updatePushToken(token);
        } else {
            updateFirebaseToken(apiClient);
        }
    }
}
