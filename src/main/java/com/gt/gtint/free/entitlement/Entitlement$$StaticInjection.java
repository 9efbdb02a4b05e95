package com.gt.gtint.free.entitlement;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Fills Entitlement's static PersistenceManager field: attach resolves the binding and inject
 * assigns it. This must happen before Entitlement.getDao is first called.
 */
public final class Entitlement$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", Entitlement.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Entitlement._persistenceManager = _persistenceManager.get();
  }
}
