/*
 * Fills CollectionElement's static persistence manager, which its getDao needs to create the DAO.
 * attach looks up the PersistenceManager binding, and inject, which must follow attach, stores the
 * provided instance in the static field.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionElement$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager =
                (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager",
                        CollectionElement.class,
                        getClass().getClassLoader());
    }

    @Override
    public void inject() {
        CollectionElement._persistenceManager = _persistenceManager.get();
    }
}
