/*
 * Static wrappers that send account IDs and user actions to the Forter SDK singleton. Each method
 * does nothing unless App.get().isForterEnabled() is true at the moment it is called. Tap actions
 * go either as a plain name or as a one-entry JSONObject, and share actions go as a string.
 */
package com.zennetra.Zennetra.analytics;

import android.util.Log;

import com.zennetra.Zennetra.App;
import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONException;
import org.json.JSONObject;

public class ForterHelper {
    public static final String TAG = ForterHelper.class.getCanonicalName();

    public static void setAccountUUID(String accountUUID) {
        // Use the Forter SDK involving the user if Forter should be utilized:
        if (App.get().isForterEnabled()) {
            ForterSDK.getInstance().setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, accountUUID);
        }
    }

    /**
     * Wraps the item under the single key "MISSING_ITEM" and sends it as a TAP action, e.g. "milk"
     * becomes {"MISSING_ITEM":"milk"}. A JSONException is logged and nothing is sent.
     */
    public static void sendSubstitutionDataToForter(String missingItem) {
        if (App.get().isForterEnabled()) {
            try {
                JSONObject missingItemKey = new JSONObject();
                missingItemKey.put("MISSING_ITEM", missingItem);
                ForterSDK.getInstance().trackAction(TrackType.TAP, missingItemKey);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "Unable to send forter due to json formatting error");
            }
        }
    }

    /**
     * Sends {key: value} as a TAP action. If put throws a JSONException, the stack trace is
     * printed and trackAction is skipped.
     */
    public static void trackTapAction(String key, String value) {
        if (App.get().isForterEnabled()) {
            JSONObject variableJSON = new JSONObject();
            try {
                variableJSON.put(key, value);
                ForterSDK.getInstance().trackAction(TrackType.TAP, variableJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This overload passes the action name straight through as a TAP action, with no JSON
     * wrapping.
     */
    public static void trackTapAction(String actionName) {
        if (App.get().isForterEnabled()) {
            ForterSDK.getInstance().trackAction(TrackType.TAP, actionName);
        }
    }

    /**
     * Sends the content name unchanged as a SHARE action.
     */
    public static void trackShareAction(String contentName) {
        if (App.get().isForterEnabled()) {
            ForterSDK.getInstance().trackAction(TrackType.SHARE, contentName);
        }
    }
}
