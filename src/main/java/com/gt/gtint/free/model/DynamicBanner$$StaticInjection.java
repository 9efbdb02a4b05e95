/*
 * A Dagger static injection for DynamicBanner. attach() resolves the PersistenceManager binding,
 * and inject() stores its instance in the static field that getDao() needs before its first call.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DynamicBanner$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", DynamicBanner.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    DynamicBanner._persistenceManager = _persistenceManager.get();
  }
}
