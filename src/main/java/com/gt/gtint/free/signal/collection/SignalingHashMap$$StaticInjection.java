/*
 * Dagger static injection for the static signal factory field of SignalingHashMap. Attach requests
 * the SignalFactory binding from the linker, and inject then stores that binding's instance in the
 * field. Attach therefore has to run before inject.
 */
package com.gt.gtint.free.signal.collection;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A <code>dagger.internal.StaticInjection</code> implementation.
 *
 */
public final class SignalingHashMap$$StaticInjection extends StaticInjection {

  private Binding<com.gt.gtint.free.signal.SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<com.gt.gtint.free.signal.SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", com.gt.gtint.free.signal.collection.SignalingHashMap.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    com.gt.gtint.free.signal.collection.SignalingHashMap._signalFactory = _signalFactory.get();
  }

}
