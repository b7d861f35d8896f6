// Stand-in for com.iterable.iterableapi.IterableHelper (com.iterable:iterableapi): the API callbacks.
package com.iterable.iterableapi;

import org.json.JSONObject;

public class IterableHelper {

    public interface SuccessHandler {
        void onSuccess(JSONObject data);
    }

    public interface FailureHandler {
        void onFailure(String reason, JSONObject data);
    }
}
