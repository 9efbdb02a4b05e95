/*
 * Stores a dynamic banner's link to a shared resource in its own ORMLite table, reusing the
 * fields, lock and persistence flags that DynamicContentSharedResource provides. getDao creates
 * this table's DAO on first use from the statically injected persistence manager. persist writes
 * the row through that DAO while holding this class's DATABASE_LOCK.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource {

    /**
     * Shared by all instances and created by the first getDao call, which needs the static
     * persistence manager to be injected first.
     */
    static Dao<DynamicBannerSharedResource, Integer> _dao = null;

    @Inject static PersistenceManager _persistenceManager;

    public static final Object DATABASE_LOCK = new Object();

    public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException {

        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBannerSharedResource.class,
                    Integer.class);
        }

        return _dao;
    }

    /**
     * Empty Constructor Required by ORM Lite
     */
    DynamicBannerSharedResource() {
        // Empty Constructor
    }

    public DynamicBannerSharedResource(DynamicBanner dynamicBanner,
            Resource resource,
            UnversionedReference<SharedResource> sharedResource) {
        super(dynamicBanner, resource, sharedResource);

    }

    @Override
    public void persist() throws SQLException {

        _readLock.lock();
        try {
            // getAndSet claims the pending write so concurrent calls write once, and an element
            // marked unpersisted is skipped.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {

                // Writes to this table are serialized through this class's own monitor.
                synchronized (DATABASE_LOCK) {

                    getDao().createOrUpdate(this);
                }
            }
        }
        finally {
            _readLock.unlock();
        }
    }
}
