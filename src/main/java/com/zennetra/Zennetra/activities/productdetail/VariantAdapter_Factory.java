/*
 * Builds VariantAdapter instances from a context provider and a variant-list provider in the
 * Dagger factory style. get() delegates to the static provideInstance, which reads both providers
 * on every call. create only stores the providers, and newVariantAdapter takes plain values
 * directly.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;

import com.zennetra.Zennetra.model.Variant;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class VariantAdapter_Factory implements Factory<VariantAdapter> {
    private final Provider<Context> contextProvider;
    private final Provider<List<Variant>> variantsProvider;

    public VariantAdapter_Factory(Provider<Context> contextProvider, Provider<List<Variant>> variantsProvider) {
        this.contextProvider = contextProvider;
        this.variantsProvider = variantsProvider;
    }

    @Override
    public VariantAdapter get() {
        // Every call returns a new adapter with its own selection state.
        return provideInstance(contextProvider, variantsProvider);
    }

    public static VariantAdapter provideInstance(Provider<Context> contextProvider, Provider<List<Variant>> variantsProvider) {
        // Both providers are read once for each adapter built.
        return new VariantAdapter(contextProvider.get(), variantsProvider.get());
    }

    public static VariantAdapter_Factory create(Provider<Context> contextProvider, Provider<List<Variant>> variantsProvider) {
        // Nothing is resolved here; the providers are first called when get() runs.
        return new VariantAdapter_Factory(contextProvider, variantsProvider);
    }

    public static VariantAdapter newVariantAdapter(Context context, List<Variant> variants) {
        // Builds directly from given values without going through providers.
        return new VariantAdapter(context, variants);
    }
}
