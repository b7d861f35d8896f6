// Stand-in for com.iterable.iterableapi.IterableInAppMessage (com.iterable:iterableapi): an in-app
// message with its custom JSON payload.
package com.iterable.iterableapi;

import org.json.JSONObject;

public class IterableInAppMessage {
    private final JSONObject customPayload;

    public IterableInAppMessage(JSONObject customPayload) {
        this.customPayload = customPayload != null ? customPayload : new JSONObject();
    }

    public JSONObject getCustomPayload() {
        return customPayload;
    }
}
