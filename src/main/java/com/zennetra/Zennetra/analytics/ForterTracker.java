/*
 * Sends user-action and account events to the ForterSDK singleton through static helpers. Each
 * helper first checks App.getInstance().isForterEnabled() and does nothing when it returns false.
 * The helpers that build a JSONObject catch JSONException, print the stack trace and drop the
 * event rather than rethrow. No state is kept between calls.
 */
package com.zennetra.Zennetra.analytics;

import android.util.Log;

import com.zennetra.Zennetra.App;
import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONException;
import org.json.JSONObject;

public class ForterTracker {
    /**
     * Within this class, only the JSON-failure message in trackMissingItem logs under this tag.
     */
    public static final String TAG = "com.zennetra.Zennetra.g2.d";

    public static void trackMissingItem(String missingItem) {
        if (App.getInstance().isForterEnabled()) {
            try {
                JSONObject object = new JSONObject();
                // The value is stored under the fixed key MISSING_ITEM and then reported as a TAP
                // action.
                object.put("MISSING_ITEM", missingItem);
                ForterSDK.getInstance().trackAction(TrackType.TAP, object);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "Unable to send forter due to json formatting error");
            }
        }
    }

    public static void setMerchantAccount(String merchantAccountId) {
        if (App.getInstance().isForterEnabled()) {
            ForterSDK.getInstance().setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, merchantAccountId);
        }
    }

    /**
     * Passes the raw string straight to the SDK as a SHARE action, with no JSON wrapping and so no
     * JSONException path.
     */
    public static void trackShare(String data) {
        if (App.getInstance().isForterEnabled()) {
            ForterSDK.getInstance().trackAction(TrackType.SHARE, data);
        }
    }

    public static void trackTap(String data) {
        if (App.getInstance().isForterEnabled()) {
            ForterSDK.getInstance().trackAction(TrackType.TAP, data);
        }
    }

    public static void trackTapField(String key, String value) {
        if (App.getInstance().isForterEnabled()) {
            JSONObject object = new JSONObject();
            try {
                object.put(key, value);
                ForterSDK.getInstance().trackAction(TrackType.TAP, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
