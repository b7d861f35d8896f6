/*
 * Builds QuantitySelectorAdapter instances from injected providers in the Dagger factory style.
 * get() delegates to the static provideInstance, which reads each provider on every call and
 * passes the values to the adapter's constructor. One Integer provider feeds two constructor
 * arguments, the default position and the item id. create only stores the providers, while
 * newQuantitySelectorAdapter skips providers and takes plain values.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class QuantitySelectorAdapter_Factory implements Factory<QuantitySelectorAdapter> {
    private final Provider<Context> contextListProvider;
    private final Provider<BottomSheetDialog> bottomSheetDialogProvider;
    private final Provider<List<String>> availableQuantityProvider;
    /**
     * This one Integer provider is read twice per build, once for the default position and once
     * for the item id.
     */
    private final Provider<Integer> defaultPositionAndItemIdProvider;
    private final Provider<OpenQuantitySelectorEvent.ReturnDeliveryType> returnDeliveryTypeProvider;

    public QuantitySelectorAdapter_Factory(Provider<Context> contextListProvider, Provider<BottomSheetDialog> bottomSheetDialogProvider, Provider<List<String>> availableQuantityProvider, Provider<Integer> defaultPositionAndItemIdProvider, Provider<OpenQuantitySelectorEvent.ReturnDeliveryType> returnDeliveryTypeProvider){
        this.contextListProvider = contextListProvider;
        this.bottomSheetDialogProvider = bottomSheetDialogProvider;
        this.availableQuantityProvider = availableQuantityProvider;
        this.defaultPositionAndItemIdProvider = defaultPositionAndItemIdProvider;
        this.returnDeliveryTypeProvider = returnDeliveryTypeProvider;
    }

    @Override
    public QuantitySelectorAdapter get() {
        // Every get() call builds a new adapter, and each adapter registers itself on a bus in its
        // constructor.
        return provideInstance(contextListProvider, bottomSheetDialogProvider, availableQuantityProvider, defaultPositionAndItemIdProvider, returnDeliveryTypeProvider);
    }

    public static QuantitySelectorAdapter provideInstance(Provider<Context> contextListProvider, Provider<BottomSheetDialog> bottomSheetDialogProvider, Provider<List<String>> availableQuantityProvider, Provider<Integer> defaultPositionAndItemIdProvider, Provider<OpenQuantitySelectorEvent.ReturnDeliveryType> returnDeliveryTypeProvider) {
        // Java evaluates arguments left to right, so the first Integer read becomes the default
        // position and the second becomes the item id. A null Integer fails on unboxing with
        // NullPointerException.
        return new QuantitySelectorAdapter(contextListProvider.get(), bottomSheetDialogProvider.get(), availableQuantityProvider.get(), defaultPositionAndItemIdProvider.get(), defaultPositionAndItemIdProvider.get(), returnDeliveryTypeProvider.get());
    }

    public static QuantitySelectorAdapter_Factory create(Provider<Context> contextListProvider, Provider<BottomSheetDialog> bottomSheetDialogProvider, Provider<List<String>> availableQuantityProvider, Provider<Integer> defaultPositionAndItemIdProvider, Provider<OpenQuantitySelectorEvent.ReturnDeliveryType> returnDeliveryTypeProvider) {
        // Stores the providers without calling them, so nothing is resolved until get() runs.
        return new QuantitySelectorAdapter_Factory(contextListProvider, bottomSheetDialogProvider, availableQuantityProvider, defaultPositionAndItemIdProvider, returnDeliveryTypeProvider);
    }

    public static QuantitySelectorAdapter newQuantitySelectorAdapter(Context context, BottomSheetDialog bottomSheetDialog, List<String> availableQuantity, int defaultPositionAndItemId, int itemId, OpenQuantitySelectorEvent.ReturnDeliveryType returnDeliveryType) {
        // Takes the default position and the item id as separate ints, so callers can give them
        // different values here.
        return new QuantitySelectorAdapter(context, bottomSheetDialog, availableQuantity, defaultPositionAndItemId, itemId, returnDeliveryType);
    }
}
