/*
 * A Dagger static injection for DistilledCardTemplate. attach() looks up the SignalFactory
 * binding, and inject() then writes its instance into the class's static field, which the
 * constructor reads.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DistilledCardTemplate$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", DistilledCardTemplate.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    DistilledCardTemplate._signalFactory = _signalFactory.get();
  }
}
