package com.zennetra.Zennetra;

import com.zennetra.Zennetra.activities.QuantityPickerActivityEntryPoint;
import com.zennetra.Zennetra.activities.boot.BootActivityEntryPoint;
import com.zennetra.Zennetra.activities.boot.StartupActivityEntryPoint;
import com.zennetra.Zennetra.activities.cart.CartActivityEntryPoint;
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleActivityEntryPoint;
import com.zennetra.Zennetra.activities.login.LoginActivityEntryPoint;
import com.zennetra.Zennetra.activities.login.SignUpActivityEntryPoint;
import com.zennetra.Zennetra.activities.main.MainActivityEntryPoint;
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivityEntryPoint;
import com.zennetra.Zennetra.activities.profile.settings.ProfileActivityEntryPoint;
import com.zennetra.Zennetra.activities.profile.settings.SettingsActivityEntryPoint;
import com.zennetra.Zennetra.activities.profile.settings.SettingsDetailActivityEntryPoint;

import dagger.hilt.android.internal.managers.f;

import n0.a.b.c.a;

/**
 * Gathers every activity entry point into one abstract type, so whatever implements it must supply
 * all of them together. A new activity entry point interface has to be added to this list too.
 */
public abstract class ActivityEntryPoint implements
        QuantityPickerActivityEntryPoint,
        BootActivityEntryPoint,
        StartupActivityEntryPoint,
        CartActivityEntryPoint,
        ScheduleActivityEntryPoint,
        LoginActivityEntryPoint,
        SignUpActivityEntryPoint,
        MainActivityEntryPoint,
        OrderSummaryActivityEntryPoint,
        SettingsActivityEntryPoint,
        SettingsDetailActivityEntryPoint,
        ProfileActivityEntryPoint,
        a,
        n0.a.b.d.c.a.a_2,
        f.a,
        n0.a.c.a
{
}
