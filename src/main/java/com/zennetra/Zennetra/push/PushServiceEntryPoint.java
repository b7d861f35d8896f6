package com.zennetra.Zennetra.push;

/**
 * Injects the messaging service; PushEntryPoint lists it, so the service component implements it.
 */
public interface PushServiceEntryPoint {
    void inject(ZennetraMessagingService service);
}
