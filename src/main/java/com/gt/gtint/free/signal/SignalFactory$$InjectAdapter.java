/*
 * Dagger binding that supplies SignalFactory by calling its no-argument constructor.
 */
package com.gt.gtint.free.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>dagger.internal.Binding</code> implementation which is also a
 * <code>javax.inject.Provider</code>.
 *
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    // The arguments are the provide key, the members key, true for singleton scope, and the class
    // that requires the binding.
    super("com.gt.gtint.free.signal.SignalFactory", "members/com.gt.gtint.free.signal.SignalFactory", true, SignalFactory.class);
  }


  @Override
  public SignalFactory get() {
    com.gt.gtint.free.signal.SignalFactory result = new com.gt.gtint.free.signal.SignalFactory();
    return result;
  }

}
