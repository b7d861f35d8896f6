package com.zennetra.Zennetra.push;

import android.util.Log;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.ZennetraService;
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent;
import com.zennetra.Zennetra.model.User;
import com.emarsys.mobileengage.MobileEngage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import javax.inject.Inject;

public class ZennetraInstanceIdService extends FirebaseInstanceIdService {

    public static final String TAG = ZennetraInstanceIdService.class.getName();
    @Inject
    ZennetraService mZennetraService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs in onCreate so that mZennetraService is set before onTokenRefresh reaches
        // its last line.
        DaggerZennetraInjectionComponent.create().inject(this);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Updated Firebase Push Token: " + refreshedToken);

        // The Emarsys token is only updated when Emarsys is enabled
        User user = App.get().getCurrentUser();
        // Emarsys gets the new token for a signed-in user opted into "all" or "emarsys" push, or
        // for a guest when guest notifications are on. Otherwise its token is cleared with null.
        if (App.get().isEmarsysEngageEnabled()) {
            if (user != null) {
                // Register for the configured experience, if none set delete Emarsys Token
                if (user.receivesPush("all") || user.receivesPush("emarsys")) {
                    MobileEngage.setPushToken(refreshedToken);
                } else {
                    MobileEngage.setPushToken(null);
                }
            } else {
                // If no user set then register guest Emarsys account
                if (App.get().getGuestNotificationEnabled()) {
                    MobileEngage.setPushToken(refreshedToken);
                } else {
                    MobileEngage.setPushToken(null);
                }
            }
        }

        // The backend update runs whether or not Emarsys is enabled.
        mZennetraService.updatePushToken(refreshedToken);
    }
}
