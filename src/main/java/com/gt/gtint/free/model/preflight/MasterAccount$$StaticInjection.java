/*
 * Fills MasterAccount's static PersistenceManager field, which MasterAccount.getDao needs to
 * create its DAO. attach looks up the binding and inject copies its value into the static field,
 * so inject must follow attach.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A manifest of {@code static} {@code @Inject} fields in this object graph.
 */
public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MasterAccount._persistenceManager = _persistenceManager.get();
  }

}
