/*
 * Dagger members injector that fills the mLocationUtil field of a SignupFragment. injectMembers
 * takes one LocationUtil from the provider per call and assigns it through the static
 * injectMLocationUtil, which callers that already hold a LocationUtil can also use. The field must
 * be visible from this package for the direct assignment to compile.
 */
package com.zennetra.Zennetra.activities.login;

import com.zennetra.Zennetra.util.LocationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignupFragment_MembersInjector implements MembersInjector<SignupFragment> {
  private final Provider<LocationUtil> mLocationUtilProvider;

  public SignupFragment_MembersInjector(Provider<LocationUtil> mLocationUtilProvider) {
    this.mLocationUtilProvider = mLocationUtilProvider;
  }

  public static MembersInjector<SignupFragment> create(Provider<LocationUtil> mLocationUtilProvider) {
    return new SignupFragment_MembersInjector(mLocationUtilProvider);
  }

  @Override
  public void injectMembers(SignupFragment instance) {
    injectMLocationUtil(instance, mLocationUtilProvider.get());
  }

  public static void injectMLocationUtil(SignupFragment instance, LocationUtil mLocationUtil) {
    instance.mLocationUtil = mLocationUtil;
  }
}
