// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (legacy firebase-iid, removed from
// current Firebase). A plain Service; onTokenRefresh runs only when called directly.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
