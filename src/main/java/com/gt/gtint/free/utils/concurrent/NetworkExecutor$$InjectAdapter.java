/*
 * Registers NetworkExecutor with Dagger as a singleton binding. get() builds one through its
 * constructor, which creates a five-thread pool whose idle threads time out after one second.
 */
package com.gt.gtint.free.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NetworkExecutor$$InjectAdapter extends Binding<NetworkExecutor> implements Provider<NetworkExecutor> {

  public NetworkExecutor$$InjectAdapter() {
    super("com.gt.gtint.free.utils.concurrent.NetworkExecutor", "members/com.gt.gtint.free.utils.concurrent.NetworkExecutor", true, NetworkExecutor.class);
  }

  @Override
  public NetworkExecutor get() {
    NetworkExecutor result = new NetworkExecutor();
    return result;
  }

}
