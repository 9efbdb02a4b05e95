/*
 * Persistent record of one product entitlement, stored through ORMLite and keyed by product id.
 * Values come either from an EntitlementDescriptor or from the database through the
 * package-private constructor. Getters take the read lock and setSources takes the write lock.
 * Only records with an access ticket are persisted, deleted or placed in the ModelObjectCache. The
 * Dao is created lazily from the statically injected PersistenceManager, which must already be set
 * when getDao is first called.
 */
package com.gt.gtint.free.entitlement;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class Entitlement implements Persistent
{   
    /**
     * Static field, filled by the static injection rather than per instance.
     */
    @Inject static PersistenceManager _persistenceManager;
    
    static Dao<Entitlement, String> _dao = null;
    /**
     * Creates the Dao on the first call and reuses it afterwards. If createDao throws, _dao stays
     * null and the next call tries again.
     */
    public static Dao<Entitlement, String> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(Entitlement.class);
        }
        return _dao;
    }
    
    /** Attributes. */
    // Id
    @DatabaseField(columnName = "productId", id = true) 
    private String _productId = null;
    /**
     * Holds the sources as one comma-joined string; setSources and getSources convert to and from
     * a list.
     */
    @DatabaseField(columnName = "sources") 
    private String _sources = null;
    @DatabaseField(columnName = "subscriberId") 
    private String _subscriberId = null;
    @DatabaseField(columnName = "subscriberType") 
    private String _subscriberType = null;
    /**
     * Compared with System.currentTimeMillis in isExpired, so duration and timestamp are treated
     * as milliseconds.
     */
    @DatabaseField(columnName = "duration") 
    private long _duration = 0;
    @DatabaseField(columnName = "timeStamp") 
    private long _timeStamp = 0;
    @DatabaseField(columnName = "accessTicket") 
    private String _accessTicket = null;
    @DatabaseField(columnName = "signature") 
    private String _signature = null;
    @DatabaseField(columnName = "signingKeyId") 
    private String _signingKeyId = null;
    
    /** Locks. */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();
    /**
     * Serializes Dao writes and deletes for this instance, separately from the read/write lock
     * that guards the fields.
     */
    private final Object _persistenceLock = new Object();  
    
    /** Added to the dao cache during the creation process of this object.*/
    private boolean _hasPostConstructed = false;

    /**
     * Used by ORMLite and by the injector. It leaves _hasPostConstructed false, so postConstruct
     * still gets its chance to run.
     */
    Entitlement()
    {
    
    }
    
    /**
     * With a null descriptor every field stays null and the object is marked as post-constructed,
     * so it is never placed in the cache.
     */
    public Entitlement(EntitlementDescriptor entitlementDescriptor)
    {
        if (entitlementDescriptor != null)
        {
            _productId = entitlementDescriptor.productId;
            _subscriberId = entitlementDescriptor.subscriberId;
            _subscriberType = entitlementDescriptor.subscriberType;
            _duration = entitlementDescriptor.duration;
            _timeStamp = entitlementDescriptor.timeStamp;
            _accessTicket = entitlementDescriptor.accessTicket;
            _signature = entitlementDescriptor.signature;
            _signingKeyId = entitlementDescriptor.signingKeyId;  
            // Sources go through setSources so that an empty list is stored as null.
            setSources(entitlementDescriptor.sources);
        }
        else
        {
            _hasPostConstructed = true;
        }
    }
    
    public boolean isEntitlement()
    {
        // An access ticket is what marks a real entitlement, and persist, unpersist and
        // postConstruct all check this first.
        return _accessTicket != null;
    }
    
    public void setSources(List<String> sources)
    {
        _writeLock.lock();
        try
        {    
            // Example: [a, b] is stored as "a,b", while null or an empty list is stored as null.
            if (sources != null && !sources.isEmpty())
            {
                _sources = Joiner.on(',').join(sources);
            }
            else
            {
                _sources = null;
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }    
    
    public String getProductId()
    {
        _readLock.lock();
        try
        {
            return _productId;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public String getSubscriberId()
    {
        _readLock.lock();
        try
        {
            return _subscriberId;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    
    public String getSubscriberType()
    {
        _readLock.lock();
        try
        {
            return _subscriberType;
        }
        finally
        {
            _readLock.unlock();
        }
    }
   
    public String getAccessTicket()
    {
        _readLock.lock();
        try
        {
            return _accessTicket;
        }
        finally
        {
            _readLock.unlock();
        }
    }    

    public String getSignature()
    {
        _readLock.lock();
        try
        {
            return _signature;
        }
        finally
        {
            _readLock.unlock();
        }
    }  

    public String getSigningKeyId()
    {
        _readLock.lock();
        try
        {
            return _signingKeyId;
        }
        finally
        {
            _readLock.unlock();
        }
    }      

    public List<String> getSources()
    {
        _readLock.lock();
        try
        {
            if (_sources != null)
            {
                // Example: "a,b" becomes [a, b], but a source that itself contains a comma comes
                // back split in two. Each call returns a new list, so changing it does not affect
                // this entitlement.
                return Lists.newArrayList(Splitter.on(',').split(_sources));
            }
            else
            {
                return new ArrayList<String>();
            }
        }
        finally
        {
            _readLock.unlock();
        }        
    }
    
    @Override
    public String toString()
    {
        // Returns the access ticket, which is null for a record that is not an entitlement.
        return _accessTicket;
    }
    
    @Override
    public int hashCode()
    {
        // Both hashCode and equals use only the product id and the access ticket, and they read
        // these without taking the lock.
        return Objects.hashCode(_productId, _accessTicket);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Entitlement)
        {
            Entitlement otherEntitlement =  (Entitlement) o;
            if (Objects.equal(_productId, otherEntitlement._productId) &&
                Objects.equal(_accessTicket, otherEntitlement._accessTicket))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean isExpired()
    {
        _readLock.lock();
        try
        {
            long currentSystemTime = System.currentTimeMillis();
            // Example: with timestamp 1000 and duration 500, the record is expired at time 1501
            // but not at 1500. With the default duration of 0, it is expired one millisecond after
            // the timestamp.
            return (currentSystemTime - _timeStamp) > _duration;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct() 
    {
        // Records without an access ticket are neither cached nor marked, so shouldPostConstruct
        // keeps returning true for them.
        if (isEntitlement())
        {
            _hasPostConstructed = true;
            // The Dao's object cache must be a ModelObjectCache, or the cast throws
            // ClassCastException, which is not caught here. This instance is stored under its
            // product id.
            try
            {
                ((ModelObjectCache)getDao().getObjectCache()).silentPut(Entitlement.class, _productId, this);
            }
            catch(SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Entitlement to the ModelObjectCache");
            }
        }
    }
    
    @Override
    public boolean shouldPostConstruct() 
    {
        return !_hasPostConstructed;
    }  
    
    @Override
    public void persist()
    {
        if (isEntitlement())
        {
            // A read lock is enough because createOrUpdate only reads the fields, and it keeps
            // setSources from changing _sources in the middle of the write.
            _readLock.lock();
            try
            {
                synchronized (_persistenceLock)
                {
                    try
                    {
                        getDao().createOrUpdate(this);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist entitlement to database");
                    }
                }
            }
            finally
            {
                _readLock.unlock();
            }
        }
    }    
    
    public void unpersist()
    {
        if (isEntitlement())
        { 
            // The write lock shuts out getters and setSources while the row is being removed.
            _writeLock.lock();
            try
            {
                synchronized (_persistenceLock)
                {
                    try
                    {
                        // ORMLite deletes by the id column, so the row with this productId is
                        // removed.
                        getDao().delete(this);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove entitlement from database");
                    }
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
    }
}
