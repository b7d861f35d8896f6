// Stand-in for com.iterable.iterableapi.IterableApi (com.iterable:iterableapi, not served here).
// Keeps the identity, user fields, subscriptions and tracked events locally; sends nothing.
package com.iterable.iterableapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IterableApi {
    private static final IterableApi INSTANCE = new IterableApi();

    private final IterableInAppManager inAppManager = new IterableInAppManager();
    private final List<String> trackedEvents = new ArrayList<>();
    private final JSONObject userFields = new JSONObject();
    private final List<Integer> unsubscribedChannelIds = new ArrayList<>();
    private String email;

    public static IterableApi getInstance() {
        return INSTANCE;
    }

    /** Keeps the config; its in-app handler gets each message that reaches the in-app manager. */
    public static void initialize(android.content.Context context, String apiKey, IterableConfig config) {
        INSTANCE.inAppManager.setHandler(config != null ? config.inAppHandler : null);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void track(String eventName, JSONObject dataFields) {
        trackedEvents.add(eventName);
    }

    /** Changes the identity's email; with no server to refuse it, it always succeeds. */
    public void updateEmail(String newEmail, IterableHelper.SuccessHandler successHandler, IterableHelper.FailureHandler failureHandler) {
        this.email = newEmail;
        if (successHandler != null) {
            successHandler.onSuccess(new JSONObject());
        }
    }

    public void updateUser(JSONObject dataFields) {
        java.util.Iterator<String> keys = dataFields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                userFields.put(key, dataFields.opt(key));
            } catch (org.json.JSONException ignored) {
                // a null key cannot come from keys()
            }
        }
    }

    public void updateSubscriptions(Integer[] emailListIds, Integer[] unsubscribedChannelIds, Integer[] unsubscribedMessageTypeIds) {
        if (unsubscribedChannelIds != null) {
            this.unsubscribedChannelIds.clear();
            this.unsubscribedChannelIds.addAll(Arrays.asList(unsubscribedChannelIds));
        }
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }
}
