package com.zennetra.Zennetra.push;

import com.zennetra.Zennetra.ZennetraService;

/**
 * Hilt graph (DaggerAppComponent's service component): hands the messaging service its client.
 */
public final class ServiceBinder {

    private ServiceBinder() {}

    public static void bind(ZennetraMessagingService service, ZennetraService zennetraService) {
        service.mZennetraService = zennetraService;
    }
}
