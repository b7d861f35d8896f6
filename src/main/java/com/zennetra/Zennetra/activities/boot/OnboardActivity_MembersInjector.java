/*
 * Hands BaseActivity dependencies to an OnboardActivity. injectMembers fetches one value from each
 * of three stored providers and passes each, with the activity, to the matching static setter in
 * BaseActivityMembersInjector. Nothing is fetched at construction or in create, so the providers
 * are only asked when injection happens.
 */
package com.zennetra.Zennetra.activities.boot;

import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.activities.BaseActivityMembersInjector;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for OnboardActivity, a BaseActivity: it sets the three BaseActivity fields
 * through BaseActivityMembersInjector.
 */
public final class OnboardActivity_MembersInjector implements MembersInjector<OnboardActivity> {
  /**
   * Supplies the Otto Bus that is handed to injectNavigatorHolder.
   */
  private final Provider<Bus> navigatorHolderProvider;

  private final Provider<ZennetraApiClient> locationPresenterProvider;

  private final Provider<ZennetraAPI> zennetraApiProvider;

  public OnboardActivity_MembersInjector(Provider<Bus> navigatorHolderProvider,
      Provider<ZennetraApiClient> locationPresenterProvider, Provider<ZennetraAPI> zennetraApiProvider) {
    this.navigatorHolderProvider = navigatorHolderProvider;
    this.locationPresenterProvider = locationPresenterProvider;
    this.zennetraApiProvider = zennetraApiProvider;
  }

  public static MembersInjector<OnboardActivity> create(Provider<Bus> navigatorHolderProvider,
      Provider<ZennetraApiClient> locationPresenterProvider, Provider<ZennetraAPI> zennetraApiProvider) {
    return new OnboardActivity_MembersInjector(navigatorHolderProvider, locationPresenterProvider, zennetraApiProvider);
  }

  @Override
  public void injectMembers(OnboardActivity instance) {
    // Each call invokes get() again, so an unscoped provider yields a new instance for every
    // injected activity.
    BaseActivityMembersInjector.injectNavigatorHolder(instance, navigatorHolderProvider.get());
    BaseActivityMembersInjector.injectLocationPresenter(instance, locationPresenterProvider.get());
    BaseActivityMembersInjector.injectZennetraApi(instance, zennetraApiProvider.get());
  }
}
