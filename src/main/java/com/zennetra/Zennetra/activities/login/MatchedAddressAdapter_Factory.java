/*
 * Dagger-style factory that builds MatchedAddressAdapter from a Context provider and a
 * List<Address> provider. get() defers to the static provideInstance, which takes a value from
 * each provider on every call and constructs a new adapter each time. create builds the factory,
 * and newMatchedAddressAdapter constructs an adapter from plain values without providers.
 */
package com.zennetra.Zennetra.activities.login;

import android.content.Context;

import com.zennetra.Zennetra.model.Address;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class MatchedAddressAdapter_Factory implements Factory<MatchedAddressAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<List<Address>> dataProvider;

  public MatchedAddressAdapter_Factory(
      Provider<Context> contextProvider, Provider<List<Address>> dataProvider) {

    this.contextProvider = contextProvider;

    this.dataProvider = dataProvider;
  }

  @Override
  public MatchedAddressAdapter get() {
    return provideInstance(contextProvider, dataProvider);
  }

  public static MatchedAddressAdapter provideInstance(
      Provider<Context> contextProvider, Provider<List<Address>> dataProvider) {

    return new MatchedAddressAdapter(contextProvider.get(), dataProvider.get());
  }

  public static MatchedAddressAdapter_Factory create(
      Provider<Context> contextProvider, Provider<List<Address>> dataProvider) {

    return new MatchedAddressAdapter_Factory(contextProvider, dataProvider);
  }

  public static MatchedAddressAdapter newMatchedAddressAdapter(
      Context context, List<Address> data) {
    return new MatchedAddressAdapter(context, data);
  }
}
