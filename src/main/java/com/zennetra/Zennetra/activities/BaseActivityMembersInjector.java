/*
 * Static setters that write BaseActivity's protected bus, location client and API fields from
 * outside the class. Being in the same package is what gives them access to those fields.
 */
package com.zennetra.Zennetra.activities;

import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.api.ZennetraAPI;

import com.squareup.otto.Bus;

public final class BaseActivityMembersInjector {
    public static void injectNavigatorHolder(BaseActivity instance, Bus navigatorHolder) {
        instance.navigatorHolder = navigatorHolder;
    }

    public static void injectLocationPresenter(BaseActivity instance, ZennetraApiClient locationPresenter) {
        instance.locationPresenter = locationPresenter;
    }

    public static void injectZennetraApi(BaseActivity instance, ZennetraAPI zennetraApi) {
        instance.zennetraApi = zennetraApi;
    }
}
