/*
 * Sets Layout's static persistence manager. attach resolves its binding and inject assigns it.
 * Layout.getDao dereferences that field, so inject must run before the first getDao call.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Layout$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override 
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
    }

    @Override 
    public void inject() {
        Layout._persistenceManager = _persistenceManager.get();
    }

}
