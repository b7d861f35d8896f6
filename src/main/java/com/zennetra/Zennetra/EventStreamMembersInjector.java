package com.zennetra.Zennetra;

/**
 * Members injector of the click stream (the event stream) in the older Dagger graph. It writes the
 * field directly, so ClickStream.zennetraService must stay public.
 */
public final class EventStreamMembersInjector {
    public static void injectZennetraService(ClickStream instance, CatalogApi zennetraService) {
        instance.zennetraService = zennetraService;
    }
}
