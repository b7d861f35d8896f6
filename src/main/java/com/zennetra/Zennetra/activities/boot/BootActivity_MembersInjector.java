/*
 * Holds three providers and, on each injectMembers call, fetches one value from each. It passes
 * each value with the activity to the matching static setter of BaseActivityMembersInjector.
 * create is a static factory that just calls the constructor.
 */
package com.zennetra.Zennetra.activities.boot;

import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.activities.BaseActivityMembersInjector;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BootActivity, a BaseActivity: it sets the three BaseActivity fields
 * through BaseActivityMembersInjector.
 */
public final class BootActivity_MembersInjector implements MembersInjector<BootActivity> {
  /**
   * Supplies the Otto Bus that is handed to injectNavigatorHolder.
   */
  private final Provider<Bus> navigatorHolderProvider;

  /**
   * Supplies the ZennetraApiClient that is handed to injectLocationPresenter.
   */
  private final Provider<ZennetraApiClient> locationPresenterProvider;

  private final Provider<ZennetraAPI> zennetraApiProvider;

  public BootActivity_MembersInjector(Provider<Bus> navigatorHolderProvider,
      Provider<ZennetraApiClient> locationPresenterProvider, Provider<ZennetraAPI> zennetraApiProvider) {
    // The providers are only stored here; nothing is fetched until injectMembers runs, so building
    // the injector does not create any dependency.
    this.navigatorHolderProvider = navigatorHolderProvider;
    this.locationPresenterProvider = locationPresenterProvider;
    this.zennetraApiProvider = zennetraApiProvider;
  }

  public static MembersInjector<BootActivity> create(Provider<Bus> navigatorHolderProvider,
      Provider<ZennetraApiClient> locationPresenterProvider, Provider<ZennetraAPI> zennetraApiProvider) {
    return new BootActivity_MembersInjector(navigatorHolderProvider, locationPresenterProvider, zennetraApiProvider);
  }

  @Override
  public void injectMembers(BootActivity instance) {
    // Each injection calls get() on every provider, so scoping decides whether instances are
    // shared.
    BaseActivityMembersInjector.injectNavigatorHolder(instance, navigatorHolderProvider.get());
    BaseActivityMembersInjector.injectLocationPresenter(instance, locationPresenterProvider.get());
    BaseActivityMembersInjector.injectZennetraApi(instance, zennetraApiProvider.get());
  }
}
