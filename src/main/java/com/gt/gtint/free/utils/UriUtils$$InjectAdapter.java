/*
 * Registers UriUtils with Dagger under its class name as a non-singleton binding, and get() builds
 * each instance with the no-argument constructor.
 */
package com.gt.gtint.free.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class UriUtils$$InjectAdapter extends Binding<UriUtils> implements Provider<UriUtils> {

  public UriUtils$$InjectAdapter() {
    super("com.gt.gtint.free.utils.UriUtils", "members/com.gt.gtint.free.utils.UriUtils", false, UriUtils.class);
  }

  @Override
  public UriUtils get() {
    UriUtils result = new UriUtils();
    return result;
  }

}
