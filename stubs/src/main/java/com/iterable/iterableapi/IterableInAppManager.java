// Stand-in for com.iterable.iterableapi.IterableInAppManager (com.iterable:iterableapi): the queue of
// in-app messages; nothing arrives from a server here.
package com.iterable.iterableapi;

import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final List<IterableInAppMessage> messages = new ArrayList<>();
    private IterableInAppHandler handler;

    void setHandler(IterableInAppHandler handler) {
        this.handler = handler;
    }

    /**
     * Stand-in only: a message arriving as the SDK's sync would deliver it. It is queued and handed
     * to the configured in-app handler, which decides SHOW or SKIP (the stand-in displays nothing).
     */
    public void receive(IterableInAppMessage message) {
        messages.add(message);
        if (handler != null) handler.onNewInApp(message);
    }

    public void removeMessage(IterableInAppMessage message) {
        messages.remove(message);
    }
}
