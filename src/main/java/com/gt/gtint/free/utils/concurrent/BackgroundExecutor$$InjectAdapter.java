/*
 * Registers BackgroundExecutor with Dagger as a singleton binding. Each get() call makes a new
 * instance, and its field initializer creates a fresh cached thread pool.
 */
package com.gt.gtint.free.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    super("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", "members/com.gt.gtint.free.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    BackgroundExecutor result = new BackgroundExecutor();
    return result;
  }

}
