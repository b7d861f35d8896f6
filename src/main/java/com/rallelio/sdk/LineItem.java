package com.rallelio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a reported order: an item identifier and its total in the smallest currency unit.
 */
public final class LineItem {
    private final String mIdentifier;
    private final int mTotal;

    public LineItem(String identifier, int total) {
        mIdentifier = identifier;
        mTotal = total;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("identifier", mIdentifier).put("total", mTotal);
    }

    @Override
    public String toString() {
        return "LineItem{identifier=" + mIdentifier + ", total=" + mTotal + '}';
    }
}
