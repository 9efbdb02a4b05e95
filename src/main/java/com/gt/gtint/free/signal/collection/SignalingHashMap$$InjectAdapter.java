/*
 * Dagger binding that creates SignalingHashMap through its no-argument constructor. The false flag
 * leaves it unscoped, so every get returns a new map.
 */
package com.gt.gtint.free.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>dagger.internal.Binding</code> implementation which is also a
 * <code>javax.inject.Provider</code>.
 *
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {

  public SignalingHashMap$$InjectAdapter() {
    super("com.gt.gtint.free.signal.collection.SignalingHashMap<K, V>", "members/com.gt.gtint.free.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }


  @Override
  public SignalingHashMap get() {
    // Field initializers call the static factory, so static injection must already be done.
    com.gt.gtint.free.signal.collection.SignalingHashMap result = new SignalingHashMap<>();
    return result;
  }

}
