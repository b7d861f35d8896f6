package com.zennetra.Zennetra;

import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideLoadingFragment;
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.share.giftee.GiftingGuideGifteeShareFragment;
import com.zennetra.Zennetra.activities.cart.CartFragmentInjector;
import com.zennetra.Zennetra.activities.checkout.finalize.FinalizeInjector;
import com.zennetra.Zennetra.activities.main.browse.ProductListListener;
import com.zennetra.Zennetra.activities.ordersummary.DeliveryFragmentInjector;
import com.zennetra.Zennetra.activities.product.ContainerInjector;
import com.zennetra.Zennetra.activities.product.ListInjector;
import com.zennetra.Zennetra.activities.product.SheetInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Groups the fragment entry points, plus a few listed here rather than in ActivityEntryPoint or
 * ViewModelEntryPoint: the FragmentInjector of boot, addonitems and product. Any implementation must satisfy every listed interface, so moving
 * one to another group changes which abstract type provides it.
 */
public abstract class FragmentEntryPoint implements
        com.zennetra.Zennetra.activities.addonitems.FragmentInjector,
        com.zennetra.Zennetra.activities.boot.FragmentInjector,
        CartFragmentInjector,
        FinalizeInjector,
        ProductListListener,
        GiftingGuideLoadingFragment.Injector,
        GiftingGuideGifteeShareFragment.Injector,
        DeliveryFragmentInjector,
        ContainerInjector,
        SheetInjector,
        ListInjector,
        com.zennetra.Zennetra.activities.product.FragmentInjector,
        FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        GeneratedComponent
{
}
