/*
 * Sets Publication's static persistence manager. attach resolves the binding from the linker, and
 * inject, which must come after it, stores the supplied instance in the static field that
 * Publication.getDao reads.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Handles static dependency injection for {@link com.gt.gtint.free.model.Publication}
 */
public final class Publication$$StaticInjection extends StaticInjection {

    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        Publication._persistenceManager = _persistenceManager.get();
    }
}
