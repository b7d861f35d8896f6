// Stand-in for com.iterable.iterableapi.IterableConfig (com.iterable:iterableapi, not served here):
// the SDK settings that App passes to IterableApi.initialize; only the in-app handler is kept.
package com.iterable.iterableapi;

public class IterableConfig {
    final IterableInAppHandler inAppHandler;

    private IterableConfig(Builder builder) {
        inAppHandler = builder.inAppHandler;
    }

    public static class Builder {
        private IterableInAppHandler inAppHandler;

        public Builder setInAppHandler(IterableInAppHandler inAppHandler) {
            this.inAppHandler = inAppHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
