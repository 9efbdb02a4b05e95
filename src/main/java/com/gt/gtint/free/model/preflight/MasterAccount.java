/*
 * Stores an account record (id, title, permissions, publications) through an ORMLite DAO. One DAO
 * is shared by all instances and is created lazily from the statically injected
 * PersistenceManager. persist writes an instance at most once unless a write fails, and
 * backgroundPersist runs it on the injected executor. postConstruct registers the instance in the
 * DAO's object cache. Accounts sort by title, ignoring case.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount>
{
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Shared by every instance and created on the first getDao call.
     */
    static Dao<MasterAccount, String> _dao = null;
    /**
     * Public so that other code can serialize DAO writes on the same monitor that persist uses.
     */
    public final static Object DATABASE_LOCK = new Object();

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    @Inject BackgroundExecutor _executor;

    private boolean _hasPostConstructed = false;

    /**
     * Set on the first persist attempt and cleared again if the write throws, so a failed write
     * can be retried.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);

    /**
     * While true, persist skips the database write.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    //------------ Persisted fields
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = "title")
    private String _title;

    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;

    @DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
    private ArrayList<PreflightPublication> _publications;

    public static Dao<MasterAccount, String> getDao() throws SQLException
    {
        // Requires the static injection to have run first; otherwise _persistenceManager is null
        // and this call throws.
        if (_dao==null)
        {
            _dao = _persistenceManager.createDao(MasterAccount.class);
        }
        return _dao;
    }

    /**
     * ORMLite needs a no-argument constructor to build rows, and the inject adapter uses it too.
     */
    public MasterAccount()
    {

    }

    /**
     * Keeps the given lists as they are, without copying them.
     */
    public MasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications)
    {
        _id = id;
        _title = title;
        _permissions = permissions;
        _publications = publications;
    }

    public String getTitle()
    {
        return _title;
    }

    public List<String> getPermissions()
    {
        return _permissions;
    }

    public List<PreflightPublication> getPublications()
    {
        return _publications;
    }

    @Override
    public void postConstruct()
    {
        // The flag is set before the cache put, so shouldPostConstruct returns false even if the
        // put fails.
        _hasPostConstructed = true;
        // Puts this instance into the DAO's object cache under its class and id, cast to
        // ModelObjectCache to use silentPut.
        try
        {
            ((ModelObjectCache)getDao().getObjectCache()).silentPut(MasterAccount.class, _id, this);
        } catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
        }
    }

    @Override
    public boolean shouldPostConstruct()
    {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() throws SQLException
    {
        _readLock.lock();
        try
        {
            // getAndSet lets only the first caller write: if two threads call persist, the one
            // that flips the flag writes and the other returns without writing.
            if(!_persisted.getAndSet(true) && !_unpersisted.get())
            {
                try
                {
                    synchronized(DATABASE_LOCK)
                    {
                        getDao().createOrUpdate(this);
                    }
                }
                catch (SQLException e)
                {
                    // Clears the flag so that a later call tries the write again, then passes the
                    // error on.
                    _persisted.set(false);
                    throw e;
                }

                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void backgroundPersist()
    {
        // Returns at once; a failure inside the task is logged, not thrown to the caller.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    persist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist account [%s]", MasterAccount.this);
                }
            }
        });
    }

    @Override
    public int compareTo(MasterAccount another)
    {
        // A null title on either account makes this throw.
        return _title.compareToIgnoreCase(another._title);
    }
}
