// Stand-in for com.iterable.iterableapi.IterableInAppHandler (com.iterable:iterableapi).
package com.iterable.iterableapi;

public interface IterableInAppHandler {

    enum InAppResponse {
        SHOW,
        SKIP
    }

    InAppResponse onNewInApp(IterableInAppMessage message);
}
