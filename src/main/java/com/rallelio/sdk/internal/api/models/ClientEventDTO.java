package com.rallelio.sdk.internal.api.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client event (e.g. a drop-in was viewed) waiting in the EventQueue to be sent: its name, when it
 * happened and its properties. Stored as JSON.
 */
public class ClientEventDTO {
    private final String mName;
    private final long mTimestamp;
    private final JSONObject mProperties;

    public ClientEventDTO(String name, long timestamp, JSONObject properties) {
        mName = name;
        mTimestamp = timestamp;
        mProperties = properties != null ? properties : new JSONObject();
    }

    public ClientEventDTO(JSONObject json) throws JSONException {
        this(json.getString("name"), json.getLong("timestamp"), json.optJSONObject("properties"));
    }

    public JSONObject toJsonObject() {
        try {
            return new JSONObject().put("name", mName).put("timestamp", mTimestamp).put("properties", mProperties);
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number; neither occurs here
            throw new IllegalStateException(e);
        }
    }
}
