/*
 * Models a stored shared resource whose files sit in a per-instance folder and whose finished
 * download stages are kept as an OrmLite bitmask column. A read/write lock guards each field
 * access. Setters that take a ModificationKey reject calls without a valid key, and a change to a
 * stored column clears the inherited _persisted flag. Setting the manifest dispatches a
 * property-change signal once the lock is released. The getOrCreate methods reuse the current
 * state-changing operation when it has the wanted type, and otherwise ask the operation factory
 * for a new one.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.SharedResourceDescriptor;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.download.SharedResourceDownloadOperation;
import com.gt.gtint.free.operation.download.SharedResourceJsonDownloadOperation;
import com.gt.gtint.free.operation.download.SharedResourceJsonParseOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * The state of the shared resource simply means what files have been successfully downloaded into shared folders. The absence of any downloaded
 * files means that no files are downloaded and flags will be set to NOTHING.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {

    /**
     * Creates the DAO on the first call through the injected PersistenceManager, with table name
     * SharedResource, and returns the same static instance afterwards.
     */
    public static Dao<SharedResource, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
        }

        return _dao;
    }

    /**
     * Each instance has its own lock. Getters share the read half, and the setters take the write
     * half.
     */
    protected final ReentrantReadWriteLock _lock;
    protected final Lock _readLock;
    protected final Lock _writeLock;
    /**
     * A random UUID from the descriptor constructor that names both the permanent folder and the
     * temp folder of this resource.
     */
    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;
    /**
     * File values are stored as serialized objects, so the database keeps whole paths.
     */
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;
    @DatabaseField(columnName = "manifestJsonHref")
    protected String _manifestJsonHref;
    /**
     * Bitwise OR of DownloadPart masks. It starts at NOTHING (0), so a new resource reports
     * nothing downloaded.
     */
    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;

    /**
     * Makes the three getOrCreate methods run their check-then-create steps one at a time.
     */
    final private Object _stateChangingOperationLock = new Object();
    private ManifestJsonDescriptor _manifestJson;
    /**
     * getSymbolicLinkTo fills this while holding only the read lock, so several readers may assign
     * it at once. volatile makes the stored File visible to all of them, and each reader computes
     * the same path.
     */
    private volatile File _symbolicLinkTo;

    /**
     * Built from the static _signalFactory during field initialization, so static injection must
     * already have happened when either constructor runs.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal = _signalFactory.createSignal();

    @DatabaseField(columnName = "lastModified")
    private String _lastModified;

    /**
     * OrmLite Constructor
     */
    SharedResource() {
        // OrmLite sets the column fields after this constructor returns, so this constructor sets
        // only the fields that are not stored and the locks.
        _manifestJson = null;
        _symbolicLinkTo = null;
        _lock = new ReentrantReadWriteLock();
        _readLock = _lock.readLock();
        _writeLock = _lock.writeLock();
    }

    public SharedResource(final SharedResourceDescriptor sharedResourceDescriptor) {
        super(sharedResourceDescriptor);
        _manifestJson = null;
        _symbolicLinkTo = null;
        _lock = new ReentrantReadWriteLock();
        _readLock = _lock.readLock();
        _writeLock = _lock.writeLock();

        _localStorageId = UUID.randomUUID().toString();
        //localStorageId names the folder that holds this resource's files

        File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);

        // The permanent files go in a folder named by the UUID under the app's external files
        // directory.
        _root = new File(externalFilesDir, _localStorageId);

        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();

        // getExternalCacheDir returns null when shared storage is unavailable. Temp files then
        // fall back to the internal cache directory.
        if (null == cacheDir) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");

            cacheDir = MainApplication.getAppContext().getCacheDir();
        }

        //this will simply be the temp folder that will house temp files
        _tempRoot = new File(cacheDir, _localStorageId);
        // Keeps the descriptor's self link as the manifest address, and its lastModified for later
        // comparison in setLastModified.
        _manifestJsonHref = sharedResourceDescriptor.selfHref;
        _lastModified = sharedResourceDescriptor.lastModified;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Puts this instance into the DAO's object cache under its id through silentPut. A
        // SQLException is only logged, and construction goes on.
        try {
            ModelObjectCache objectCache = (ModelObjectCache) getInternalDao().getObjectCache();
            objectCache.silentPut(SharedResource.class, getId(), this);
        }
        catch (final SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "SharedResource";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream is) throws EntityDeliveryServiceParserException {
        // This type builds no descriptor from a stream and always returns null.
        return null;
    }

    /**
     * Requires a valid key. The manifest is replaced only when it is a different object by
     * reference, and the old and new values are recorded. The signal is dispatched after
     * unlocking, so listeners run without the write lock held. Setting the same manifest again
     * sends nothing.
     */
    public void setManifestJson(ModificationKey modificationKey, final Object source, final ManifestJsonDescriptor manifest) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        final List<PropertyChange<SharedResource>> events = new ArrayList<>();
        _writeLock.lock();

        try {
            if (manifest != _manifestJson) {
                events.add(new PropertyChange<>(this, "manifestJson", _manifestJson, manifest, source));
                _manifestJson = manifest;
            }
        }
        finally {
            _writeLock.unlock();
        }

        if (!events.isEmpty()) {
            _changedSignal.dispatch(events);
        }
    }

    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();

        try {
            return _manifestJson;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Points the base class at the shared static DAO.
     */
    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        // The class-wide monitor, not the per-instance lock, so all SharedResource objects use the
        // same database lock.
        return DATABASE_LOCK;
    }

    public String getManifestJsonHref() {
        _readLock.lock();

        try {
            return _manifestJsonHref;
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();

        try {
            return _root;
        }
        finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();

        try {
            return _tempRoot;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Installed means the JSON_RESOURCES bit (4) is set, whatever the other bits are. For example,
     * flags 0x06 count as installed and 0x02 do not.
     */
    public boolean isInstalled() {
        _readLock.lock();

        try {
            return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Returns true only when every listed part is set. NOTHING ends the check at once and is true
     * only if no bit is set, so any parts after it are ignored. Example: flags 0x03 with
     * (DOWNLOAD_INITIATED, JSON) gives true, while (JSON, JSON_RESOURCES) returns false at
     * JSON_RESOURCES.
     */
    public boolean isDownloaded(final DownloadPart... parts) {
        _readLock.lock();

        try {
            // The check sits inside the try, so the read lock is still released when it throws.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }

            for (final DownloadPart part : parts) {
                switch (part) {
                    case NOTHING: {
                        if (_downloadFlags == 0) {
                            return true;
                        }

                        return false;
                    }

                    case DOWNLOAD_INITIATED:
                    case JSON:
                    case JSON_RESOURCES:
                    case PURGE_IN_PROGRESS: {
                        if ((_downloadFlags & part.mask) == 0) {
                            return false;
                        }

                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                    }
                }
            }

            return true;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Requires a valid key. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace the whole
     * bitmask. JSON and JSON_RESOURCES are OR-ed in, but the flags are wiped first if a purge is
     * in progress. Parts apply in order, so (JSON, DOWNLOAD_INITIATED) leaves only 0x01. Examples:
     * 0x08 then JSON gives 0x02, and 0x03 then JSON_RESOURCES gives 0x07.
     */
    public void setDownloaded(ModificationKey modificationKey, final DownloadPart... parts) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();

        try {
            // A snapshot, so _persisted is cleared only when the bits really change. Setting JSON
            // when 0x02 is already set leaves the flag alone.
            final int preUpdate = _downloadFlags;

            for (final DownloadPart part : parts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS: {
                        _downloadFlags = part.mask;
                        break;
                    }

                    case JSON:
                    case JSON_RESOURCES: {
                        if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                            // Clear out the purging flag before adding the part
                            _downloadFlags = DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                    }
                }
            }

            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        }
        finally {
            _writeLock.unlock();
        }
    }

    /**
     * Builds the path from the local storage id on the first call and caches it. It is built the
     * same way as _root, but from the current external files directory instead of the stored root.
     * getLocalStorageId takes the read lock again, which the reentrant lock allows.
     */
    public File getSymbolicLinkTo() {
        _readLock.lock();

        try {
            if (_symbolicLinkTo == null) {
                String sharedResourceFolderName = getLocalStorageId();
                File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);

                _symbolicLinkTo = new File(externalFilesDir, sharedResourceFolderName);
            }

            return _symbolicLinkTo;
        }
        finally {
            _readLock.unlock();
        }
    }

    public String getLastModified() {
        _readLock.lock();

        try {
            return _lastModified;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Needs no modification key and sends no signal. The value is compared with equals and
     * _persisted is cleared only on a change. A null argument throws NullPointerException.
     */
    public void setLastModified(final String lastModified) {
        _writeLock.lock();

        try {
            if (!lastModified.equals(_lastModified)) {
                _lastModified = lastModified;
                _persisted.set(false);
            }
        }
        finally {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the current state-changing operation if it is already a JSON download. Otherwise it
     * asks the factory for a new one, and only then are collection and dynamicContent used. The
     * check and the creation run inside _stateChangingOperationLock as one step with respect to
     * the other getOrCreate methods.
     */
    public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection collection,
                                                                DynamicContent dynamicContent)
            throws IOException {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            SharedResourceJsonDownloadOperation sharedResourceJsonDownloadOperation;

            if (operation instanceof SharedResourceJsonDownloadOperation) {
                sharedResourceJsonDownloadOperation = (SharedResourceJsonDownloadOperation) operation;
            }
            else {
                operation = _operationFactory.createSharedResourceJsonDownloadOperation(collection, dynamicContent, this);
                sharedResourceJsonDownloadOperation = (SharedResourceJsonDownloadOperation) operation;
            }

            return sharedResourceJsonDownloadOperation;
        }
    }

    /**
     * Same reuse-or-create pattern for the JSON parse operation, which needs only this resource.
     */
    public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            SharedResourceJsonParseOperation sharedResourceJsonParseOperation;

            if (operation instanceof SharedResourceJsonParseOperation) {
                sharedResourceJsonParseOperation = (SharedResourceJsonParseOperation) operation;
            }
            else {
                operation = _operationFactory.createSharedResourceJsonParseOperation(this);
                sharedResourceJsonParseOperation = (SharedResourceJsonParseOperation) operation;
            }

            return sharedResourceJsonParseOperation;
        }
    }

    /**
     * Same pattern for the file download. The given progress listener goes only to a newly created
     * operation and is ignored when an existing one is reused.
     */
    public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(final FileListDownloadOperation.DownloadTaskProgressListener progressTracker) throws IOException {
        synchronized (_stateChangingOperationLock) {
            Operation operation = getCurrentStateChangingOperation();
            SharedResourceDownloadOperation sharedResourceDownloadOperation;

            if (operation instanceof SharedResourceDownloadOperation) {
                sharedResourceDownloadOperation = (SharedResourceDownloadOperation) operation;
            }
            else {
                operation = _operationFactory.createSharedResourceDownloadOperation(this, progressTracker);
                sharedResourceDownloadOperation = (SharedResourceDownloadOperation) operation;
            }

            return sharedResourceDownloadOperation;
        }
    }

    @Override
    public String toString() {
        // Adds hashCode so that two instances with the same id can be told apart in logs.
        return "[SharedResource " + getId() + " -- " + hashCode() + "]";
    }

    @Override
    public void setLastAccessedTime(final ModificationKey modificationKey, final long lastAccessedTime) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();

        try {
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        }
        finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();

        try {
            return _lastAccessedTime;
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();

        try {
            return _localStorageId;
        }
        finally {
            _readLock.unlock();
        }
    }


    /**
     * Set by Dagger static injection. getDao and the _changedSignal initializer depend on both
     * fields.
     */
    @Inject
    static SignalFactory _signalFactory;
    @Inject
    static PersistenceManager _persistenceManager;
    static Dao<SharedResource, String> _dao = null;
    /**
     * One monitor shared by every SharedResource and returned by getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();


    /**
     * Each part apart from NOTHING is a single bit, so parts combine with OR into _downloadFlags.
     * NOTHING is 0 and can be tested only by comparing the whole value with zero.
     */
    public enum DownloadPart {
        NOTHING(0x00),
        DOWNLOAD_INITIATED(0x01),
        JSON(0x02),
        JSON_RESOURCES(0x04),
        PURGE_IN_PROGRESS(0x08);

        public final int mask;

        private DownloadPart(final int mask) {
            this.mask = mask;
        }
    }
}
