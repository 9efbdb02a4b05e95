/*
 * Fills PreflightPublication's static SignalFactory field, which each instance's init needs to
 * create its logo-change signal. attach looks up the binding and inject stores its value, so
 * inject must follow attach.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A manifest of {@code static} {@code @Inject} fields in this object graph.
 */
public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PreflightPublication._signalFactory = _signalFactory.get();
  }

}
