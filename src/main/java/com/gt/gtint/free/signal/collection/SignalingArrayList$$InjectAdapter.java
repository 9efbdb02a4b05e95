/*
 * Dagger binding that creates SignalingArrayList through its no-argument constructor. The false
 * flag leaves it unscoped, so each get builds a new list.
 */
package com.gt.gtint.free.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>dagger.internal.Binding</code> implementation which is also a
 * <code>javax.inject.Provider</code>.
 *
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

  public SignalingArrayList$$InjectAdapter() {
    super("com.gt.gtint.free.signal.collection.SignalingArrayList<E>", "members/com.gt.gtint.free.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }


  @Override
  public SignalingArrayList get() {
    // Construction runs field initializers that use the static factory, so static injection must
    // already have happened.
    com.gt.gtint.free.signal.collection.SignalingArrayList result = new SignalingArrayList<>();
    return result;
  }

}
