/*
 * Gathers the activity-level injector interfaces of the app's screens into one abstract type. The
 * same type also implements Hilt's ActivityComponent and the entry points Hilt uses for default
 * view-model factories and for building fragment components. It declares no members of its own, so
 * its contract is the union of the inherited methods, and a concrete subclass must provide every
 * one of them.
 */
package com.zennetra.Zennetra;

import com.zennetra.Zennetra.activities.ActivityInjector;
import com.zennetra.Zennetra.activities.boot.BootActivityInjector;
import com.zennetra.Zennetra.activities.boot.OnboardActivityInjector;
import com.zennetra.Zennetra.activities.cart.CartActivityInjector;
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryInjector;
import com.zennetra.Zennetra.activities.login.MatchedAddressInjector;
import com.zennetra.Zennetra.activities.login.SignupInjector;
import com.zennetra.Zennetra.activities.main.MainInjector;
import com.zennetra.Zennetra.activities.ordersummary.TrackingListActivityInjector;
import com.zennetra.Zennetra.activities.profile.settings.AddressListInjector;
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorInjector;
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Adding a screen's injector means adding its interface to this list. Removing one drops that
 * inject method from the activity component's contract, and any caller still using it stops
 * compiling.
 */
public abstract class ActivityEntryPoint implements
        ActivityInjector,
        BootActivityInjector,
        OnboardActivityInjector,
        CartActivityInjector,
        ScheduleDeliveryInjector,
        MatchedAddressInjector,
        SignupInjector,
        MainInjector,
        TrackingListActivityInjector,
        AddressListInjector,
        AddressEditorInjector,
        PaymentMethodInjector,
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        GeneratedComponent
{
}
