/*
 * Fills the two static @Inject fields of SharedResource for Dagger. attach resolves the bindings
 * for SignalFactory and PersistenceManager, and inject then copies their provided values into the
 * static fields. inject has to run before any SharedResource is constructed, because the
 * _changedSignal field initializer and getDao read these statics.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", SharedResource.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", SharedResource.class, getClass().getClassLoader());
  }

  /**
   * Runs after attach has linked both bindings; calling it earlier leaves the fields null.
   */
  @Override public void inject() {
    SharedResource._signalFactory = _signalFactory.get();
    SharedResource._persistenceManager = _persistenceManager.get();
  }
}
