/*
 * A persistent ORMLite model for a dynamic banner, extending DynamicContent with a manifest href
 * taken from the descriptor's "folio" link. It is built from or updated with a
 * DynamicBannerDescriptor, and it registers itself in the DAO object cache after construction. It
 * loads its shared resources from the DynamicBannerSharedResource table on first request. Database
 * access goes through a class-wide DAO created on first use from the statically injected
 * PersistenceManager, and the base class reaches it through getInternalDao and getDatabaseLock.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.DynamicBannerSharedResource;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.vo.DynamicBannerDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner>
{
    @Inject
    static PersistenceManager _persistenceManager;

    @Inject
    EntityDeliveryServiceParser _entityParser;


    /**
     * Created by getDao on its first call and then reused by every instance.
     */
    static Dao<DynamicBanner, String> _dao = null;

    /**
     * A class-wide monitor handed to the base class through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<DynamicBanner, String> getDao() throws SQLException
    {
        // Needs _persistenceManager to be set by static injection first; otherwise this call
        // throws NullPointerException.
        if (_dao == null)
            _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");

        return _dao;
    }


    DynamicBanner()
    {
        super();
    }


    public DynamicBanner(final DynamicBannerDescriptor dynamicBannerDescriptor)
    {
        super(dynamicBannerDescriptor);

        // Banners built from a descriptor always start with free access.
        _accessState = AccessState.FREE;

        if (dynamicBannerDescriptor.links != null)
        {
            final Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;

            // Only the "folio" link is used; other link keys are ignored, and without it this
            // constructor leaves _manifestHref untouched.
            if (links.containsKey("folio"))
                _manifestHref = links.get("folio").href;
        }
    }


    @Override
    public void postConstruct()
    {
        super.postConstruct();

        try
        {
            // Register this instance in the DAO's object cache
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(DynamicBanner.class,
                                                                               this.getId(),
                                                                               this);
        }
        catch (SQLException e)
        {
            // A cache failure is logged and not rethrown, so construction still completes without
            // the instance being cached.
            DpsLog.e(DpsLogCategory.DATABASE,
                     e,
                     "Failed to add a DynamicContent to the ModelObjectCache");
        }
    }


    @Override
    public String getType()
    {
        return "DynamicBanner";
    }


    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException
    {
        return _entityParser.parseDynamicBanner(json);
    }


    @Override
    public List<PropertyChange<DynamicBanner>> updateWith(final ModificationKey key,
                                                          final Object caller,
                                                          final EntityDescriptor desc,
                                                          final boolean suppressChangeSignal)
    {
        // A null descriptor also fails this check, so it raises IllegalArgumentException too.
        if (!(desc instanceof DynamicBannerDescriptor))
            throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");

        final DynamicBannerDescriptor dynamicBannerDescriptor = (DynamicBannerDescriptor) desc;

        _writeLock.lock();

        List<PropertyChange<DynamicBanner>> changeList = null;
        try
        {
            // Passes true to suppress the base class's own signal, so the base changes and the
            // manifest change are dispatched together once below.
            changeList = super.updateWith(key,
                                          caller,
                                          desc,
                                          true);

            // Taken before the manifest link is applied and handed to getCalculatedChanges
            // afterwards, whose results are appended to the list.
            final Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();

            if (dynamicBannerDescriptor.links != null)
            {
                final Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;

                if (links.containsKey("folio"))
                {
                    final String href = links.get("folio").href;

                    // Example: a stored href "a" and a descriptor href "b" record a manifestHref
                    // change from "a" to "b" and store "b"; equal hrefs add nothing.
                    if (!href.equals(_manifestHref))
                    {
                        changeList.add(new PropertyChange<>(this, "manifestHref", _manifestHref, href, caller));

                        _manifestHref = href;
                    }
                }
            }

            changeList.addAll(getCalculatedChanges(calculatedPropertyValues, caller));

            // Any change marks the object as not yet persisted.
            if (!changeList.isEmpty())
                _persisted.set(false);
        }
        finally
        {
            // The lock is released before dispatch, so listeners run without the write lock held;
            // a null list means the base update threw, and then nothing is sent.
            _writeLock.unlock();

            if (changeList != null && !changeList.isEmpty() && !suppressChangeSignal)
                _changedSignal.dispatch(changeList);
        }

        return changeList;
    }


    @Override
    public String toString()
    {
        return "[DynamicBanner " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    public List<DynamicContentSharedResource> getSharedResources()
    {
        // The monitor on the flag makes the load happen once; the flag is set before querying, so
        // a failed query is logged and not retried later.
        synchronized (_haveLoadedSharedResources)
        {
            if (!_haveLoadedSharedResources.getAndSet(true))
            {
                try
                {
                    synchronized (DynamicBannerSharedResource.DATABASE_LOCK)
                    {
                        // Selects rows whose dynamicContent column refers to this banner, under
                        // the shared-resource table's lock.
                        _sharedResources.addAll(DynamicBannerSharedResource.getDao().queryBuilder()
                                                                           .where().eq("dynamicContent", this).query());
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE,
                             e,
                             "Failed to load DynamicBannerSharedResource from Database");
                }
            }
        }

        _readLock.lock();

        try
        {
            // Returns the list object this banner holds, not a copy.
            return _sharedResources;
        }
        finally
        {
            _readLock.unlock();
        }
    }


    /**
     * Lets the base class use the class-wide DAO.
     */
    @Override
    protected Dao<DynamicBanner, String> getInternalDao() throws SQLException
    {
        return DynamicBanner.getDao();
    }


    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }
}
