/*
 * Fills the static PersistenceManager field of UnversionedReference after attach has resolved its
 * binding. inject must run before the first UnversionedReference.getDao call, because getDao uses
 * that field to create the DAO.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UnversionedReference$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", UnversionedReference.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        UnversionedReference._persistenceManager = _persistenceManager.get();
    }
}
