/*
 * Dagger MembersInjector that fills the mLocationUtil field of a BaseEditAddressFragment. It holds
 * a Provider<LocationUtil>, and injectMembers takes one value from it and assigns it through the
 * static injectMLocationUtil.
 */
package com.zennetra.Zennetra.activities.address.editaddress;

import com.zennetra.Zennetra.util.LocationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseEditAddressFragment_MembersInjector implements MembersInjector<BaseEditAddressFragment> {
  private final Provider<LocationUtil> mLocationUtilProvider;

  public BaseEditAddressFragment_MembersInjector(Provider<LocationUtil> mLocationUtilProvider) {  
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<BaseEditAddressFragment> create(Provider<LocationUtil> mLocationUtilProvider) {
    return new BaseEditAddressFragment_MembersInjector(mLocationUtilProvider);
  }

  @Override
  public void injectMembers(BaseEditAddressFragment instance) {
    // Calls get() on every injection; whether instances are shared depends on how the provider is
    // bound.
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  /**
   * Writes the field directly, so mLocationUtil must be visible from this package.
   */
  public static void injectMLocationUtil(BaseEditAddressFragment instance, LocationUtil mLocationUtil) {
    instance.mLocationUtil = mLocationUtil;
  }
}
