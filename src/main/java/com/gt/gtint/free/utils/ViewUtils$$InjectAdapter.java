/*
 * Registers ViewUtils with Dagger as a singleton binding, matching its Singleton annotation, and
 * get() builds a ViewUtils with the no-argument constructor.
 */
package com.gt.gtint.free.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewUtils$$InjectAdapter extends Binding<ViewUtils> implements Provider<ViewUtils> {

  public ViewUtils$$InjectAdapter() {
    super("com.gt.gtint.free.utils.ViewUtils", "members/com.gt.gtint.free.utils.ViewUtils", true, ViewUtils.class);
  }

  @Override
  public ViewUtils get() {
    ViewUtils result = new ViewUtils();
    return result;
  }

}
