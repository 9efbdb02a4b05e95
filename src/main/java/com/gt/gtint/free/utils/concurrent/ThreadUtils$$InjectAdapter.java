/*
 * Registers ThreadUtils with Dagger as a singleton binding. get() only calls the no-argument
 * constructor, because the class keeps its Handler and runnable map in static fields.
 */
package com.gt.gtint.free.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    super("com.gt.gtint.free.utils.concurrent.ThreadUtils", "members/com.gt.gtint.free.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    ThreadUtils result = new ThreadUtils();
    return result;
  }

}
