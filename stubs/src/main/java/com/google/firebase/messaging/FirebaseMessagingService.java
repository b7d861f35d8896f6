// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; the served
// 22.0.0 pulls 47 dependencies and an older AndroidX line). A plain Service: nothing delivers FCM
// messages here, so onMessageReceived/onNewToken run only when called directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
