package com.gt.gtint.free.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {
    @Inject ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache() {
        // true asks ReferenceObjectCache to hold entries through weak references, so unreferenced
        // model objects can be collected.
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        // This is an identity check. Putting the same object again skips both the store and a
        // repeated postConstruct.
        T obj = get(clazz, id);
        if (obj != data) {
            super.put(clazz, id, data);
            if (data instanceof Persistent && ((Persistent) data).shouldPostConstruct()) {
                // The object is injected before postConstruct so its injected fields are available
                // inside it.
                applicationGraph.inject(data);
                ((Persistent) data).postConstruct();
            }
        }
    }

    /**
     * This method inserts a model object into the cache, but does not call PostConstruct on model objects
     * that should PostConstruct. To be used in conjunction with method that calls PostConstruct explicitly.
     */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        // Same identity check as put, but postConstruct never runs here.
        T obj = get(clazz, id);
        if (obj != data) {
            super.put(clazz, id, data);
        }
    }
}
