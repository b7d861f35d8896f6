// Stand-in for com.iterable.iterableapi.IterableFirebaseMessagingService (com.iterable:iterableapi).
// Iterable's own push display is not here: an Iterable push ("itbl" payload) is recognised and
// consumed without a notification.
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class IterableFirebaseMessagingService {

    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("itbl");
    }
}
