/*
 * Gives Dagger one shared factory whose get builds a new ZennetraInAppHandler on every call, with
 * no dependencies passed in.
 */
package com.zennetra.Zennetra.util;

import dagger.internal.Factory;

public final class ZennetraInAppHandler_Factory implements Factory<ZennetraInAppHandler> {

    /**
     * JVM class initialization builds the instance lazily and thread-safely on the first create
     * call.
     */
    private static final class InstanceHolder  {

        private static final ZennetraInAppHandler_Factory INSTANCE = new ZennetraInAppHandler_Factory();
    }

    public static ZennetraInAppHandler_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ZennetraInAppHandler newInstance() {
        return new ZennetraInAppHandler();
    }

    @Override
    public ZennetraInAppHandler get() {
        return newInstance();
    }
}
