package com.zennetra.Zennetra;

import com.zennetra.Zennetra.activities.addonitems.AddOnsViewModelEntryPoint;
import com.zennetra.Zennetra.activities.boot.BrowseStoreActivityEntryPoint;
import com.zennetra.Zennetra.activities.cart.CartFragmentEntryPoint;
import com.zennetra.Zennetra.activities.checkout.finalize.FinalizeFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.AccountFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.BrowseFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.CategoryFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.DealsFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.FavoritesFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.HomeFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.OrdersFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.SearchFragmentEntryPoint;
import com.zennetra.Zennetra.activities.main.fragments.StoreFragmentEntryPoint;
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryFragmentEntryPoint;
import com.zennetra.Zennetra.activities.product.ProductFragmentEntryPoint;
import com.zennetra.Zennetra.activities.product.ProductListFragmentEntryPoint;
import com.zennetra.Zennetra.activities.product.ProductOptionsFragmentEntryPoint;
import com.zennetra.Zennetra.activities.product.ProductViewModelEntryPoint;

import n0.a.b.d.c.a;

/**
 * Groups the fragment entry points, plus a few listed here rather than in ActivityEntryPoint or
 * ViewModelEntryPoint: BrowseStoreActivityEntryPoint, AddOnsViewModelEntryPoint and
 * ProductViewModelEntryPoint. Any implementation must satisfy every listed interface, so moving
 * one to another group changes which abstract type provides it.
 */
public abstract class FragmentEntryPoint implements
        AddOnsViewModelEntryPoint,
        BrowseStoreActivityEntryPoint,
        CartFragmentEntryPoint,
        FinalizeFragmentEntryPoint,
        HomeFragmentEntryPoint,
        SearchFragmentEntryPoint,
        CategoryFragmentEntryPoint,
        StoreFragmentEntryPoint,
        OrdersFragmentEntryPoint,
        AccountFragmentEntryPoint,
        FavoritesFragmentEntryPoint,
        DealsFragmentEntryPoint,
        BrowseFragmentEntryPoint,
        OrderSummaryFragmentEntryPoint,
        ProductFragmentEntryPoint,
        ProductOptionsFragmentEntryPoint,
        ProductListFragmentEntryPoint,
        ProductViewModelEntryPoint,
        n0.a.b.c.c,
        a.b,
        n0.a.c.a
{
}
