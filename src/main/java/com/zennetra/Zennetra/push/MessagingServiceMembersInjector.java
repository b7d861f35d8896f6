package com.zennetra.Zennetra.push;

import com.zennetra.Zennetra.ZennetraService;

/**
 * Old Dagger graph (DaggerZennetraInjectionComponent): writes the messaging service's client field.
 */
public final class MessagingServiceMembersInjector {

    private MessagingServiceMembersInjector() {}

    public static void injectZennetraService(ZennetraMessagingService instance, ZennetraService zennetraService) {
        instance.mZennetraService = zennetraService;
    }
}
