package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for LayoutCardTemplate class (the _persistenceManager field)
 */
public final class LayoutCardTemplate$$StaticInjection extends StaticInjection {
  /**
   * Set by attach and then read by inject.
   */
  private Binding<PersistenceManager> _persistenceManager;

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
  }

  /**
   * Obtains the value for this static field and sets it to that field in the
   * supplied class.
   */
  @Override
  public void inject() {
      // Writes a static field, so one PersistenceManager serves every LayoutCardTemplate; getDao
      // fails until this has run.
      LayoutCardTemplate._persistenceManager = _persistenceManager.get();
  }
}
