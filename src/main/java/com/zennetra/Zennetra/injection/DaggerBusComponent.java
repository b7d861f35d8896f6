package com.zennetra.Zennetra.injection;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The type Dagger bus component.
 */
public final class DaggerBusComponent implements BusComponent {
    private Provider<Bus> provideBusProvider;

    private DaggerBusComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Builder builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create bus component.
     *
     * @return the bus component
     */
    public static BusComponent create() {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // DoubleCheck memoizes the factory. The first provideBus() creates the instance, and every
        // later call on this component returns that same one.
        this.provideBusProvider =
                DoubleCheck.provider(BusModule_ProvideBusFactory.create());
    }

    @Override
    public Bus provideBus() {
        return provideBusProvider.get();
    }

    /**
     * The type Builder.
     */
    public static final class Builder {
        private BusModule busModule;

        private Builder() {
        }

        /**
         * Build bus component.
         *
         * @return the bus component
         */
        public BusComponent build() {
            // Without an explicit module, a default BusModule is used, so create() and
            // builder().build() behave the same.
            if (busModule == null) {
                this.busModule = new BusModule();
            }
            return new DaggerBusComponent(this);
        }

        /**
         * Bus module builder.
         *
         * @param busModule the bus module
         * @return the builder
         */
        public Builder busModule(BusModule busModule) {
            // Null is rejected at once rather than replaced by the default later.
            this.busModule = Preconditions.checkNotNull(busModule);
            return this;
        }
    }
}
