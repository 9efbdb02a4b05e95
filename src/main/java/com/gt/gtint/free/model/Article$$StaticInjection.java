/*
 * Fills Article's static _persistenceManager field: attach requests the PersistenceManager binding
 * from the Linker, and inject copies its value into the static field, which Article.getDao needs
 * before it can create the DAO.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Article$$StaticInjection extends StaticInjection
{
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach( Linker linker )
    {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", Article.class, getClass().getClassLoader());
    }

    @Override
    public void inject()
    {
        Article._persistenceManager = _persistenceManager.get();
    }
}
