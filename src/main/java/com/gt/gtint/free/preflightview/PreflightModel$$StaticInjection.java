/*
 * Fills the static _signalFactory of PreflightModel from the graph. inject must run after attach
 * and before any PreflightModel is constructed, since that constructor calls
 * _signalFactory.createSignal().
 */
package com.gt.gtint.free.preflightview;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightModel$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    PreflightModel._signalFactory = _signalFactory.get();
  }
}
