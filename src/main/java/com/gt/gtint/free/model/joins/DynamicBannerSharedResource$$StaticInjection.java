/*
 * Fills DynamicBannerSharedResource's static persistence manager, which its getDao needs. attach
 * resolves the PersistenceManager binding, and inject, run afterwards, stores the provided
 * instance in the static field.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DynamicBannerSharedResource$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager =
                (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager",
                        DynamicBannerSharedResource.class,
                        getClass().getClassLoader());
    }

    @Override
    public void inject() {
        DynamicBannerSharedResource._persistenceManager = _persistenceManager.get();
    }
}
