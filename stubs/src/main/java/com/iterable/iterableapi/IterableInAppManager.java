// Stand-in for com.iterable.iterableapi.IterableInAppManager (com.iterable:iterableapi): the queue of
// in-app messages; nothing arrives from a server here.
package com.iterable.iterableapi;

import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final List<IterableInAppMessage> messages = new ArrayList<>();

    public void removeMessage(IterableInAppMessage message) {
        messages.remove(message);
    }
}
