/*
 * Models one ORMLite row that places a content element in a collection at a chunk and index
 * position, together with per-view state such as scroll position, readiness and paywall
 * visibility. Related objects (collection, card template, content element, unversioned reference)
 * are loaded on first access, each guarded by its own flag or monitor and by the owning class's
 * DATABASE_LOCK. Setters of stored columns clear the persisted flag so the next persist writes the
 * row; unpersist deletes the row and blocks later writes. Changes are announced through a signal
 * that exists only after postConstruct, and operation tracking is handed to a delegate.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.collectionview.controller.NavigationController.ScrollDescriptor;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.ScrollPosition;
import com.gt.gtint.free.model.enums.EntityType;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.SignalFactory.SignalImpl;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import static com.gt.gtint.free.debug.log.DpsLogCategory.DATABASE;
import static com.gt.gtint.free.debug.log.DpsLogCategory.MODEL;

@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {

    /**
     * Shared by every instance and created by the first getDao call; static injection must have
     * set _persistenceManager before that call.
     */
    static Dao<CollectionElement, Integer> _dao = null;

    @Inject static PersistenceManager _persistenceManager;

    /**
     * Every create, update and delete on this table is done while holding this monitor.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    // signals
    protected SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition;
    @DatabaseField(columnName = "sortValue")
    private String _sortValue = null;
    /**
     * Reference used for content that is not versioned; it is set in postConstruct or loaded on
     * demand by getUnversionedReference from the content identifier.
     */
    private UnversionedReference<ContentElement> _unversionedContentElement = null;
    /**
     * In-memory content object; for versioned types it is loaded by identifier and type on the
     * first getContentElement call.
     */
    private ContentElement<?> _versionedContentElement = null;
    private boolean _hasPostConstructed = false;
    /**
     * Read/write lock
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * Read lock
     */
    protected final Lock _readLock = _lock.readLock();
    /**
     * Write lock
     */
    protected final Lock _writeLock = _lock.writeLock();
    private Card _card = null;
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * The two load flags mean the card template or collection field already holds a full object
     * and not just a foreign id; the full constructor sets both.
     */
    private final AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedCollection = new AtomicBoolean(false);
    private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);
    private final AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    /**
     * True means no write is pending; the ORM constructor sets it because a loaded row already
     * matches the database.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * True means the row was deleted or must never be written; persist skips the element while
     * this is set.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    private boolean _isReady = false;
    private boolean _isPaywallShown = false;
    /**
     * Sideloaded content is returned by getContentElement ahead of any database lookup.
     */
    private ContentElement<?> _sideloadedContentElement = null;
    /**
     * The collection, chunk and index columns must be unique together, and they form the
     * contentQueryIndex together with the content identifier.
     */
    @DatabaseField(columnName = "collectionId", uniqueCombo = true, indexName = "contentQueryIndex", foreign = true)
    private Collection _collection;
    @DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
    private String _contentElementIdentifier;
    @DatabaseField(columnName = "contentElementType")
    private EntityType _contentElementType;
    @DatabaseField(columnName = "chunkId", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _chunkId;
    @DatabaseField(columnName = "index", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _index;
    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;

    /**
     * Returns the cached DAO after the first call; throws SQLException if the persistence manager
     * cannot create it.
     */
    public static Dao<CollectionElement, Integer> getDao() throws SQLException {

        if (_dao == null) {
            _dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
        }

        return _dao;
    }

    /**
     * Empty Constructor Required by ORM Lite
     */
    CollectionElement() {
        // Instances built by the ORM come from stored rows, so they start with no write pending.
        _persisted.set(true);
    }

    public CollectionElement(Collection collection,
            ContentElement<?> contentElement,
            int chunkId,
            int index,
            String sortValue,
            CardTemplate cardTemplate,
            boolean persisted) {
        _collection = collection;
        _versionedContentElement = contentElement;
        // For content that is not an article, banner, dynamic banner or collection, this stores a
        // null identifier.
        _contentElementIdentifier = getIdentifier(contentElement);
        _contentElementType = EntityType.parse(contentElement);
        _chunkId = chunkId;
        _index = index;
        _sortValue = sortValue;
        _cardTemplate = cardTemplate;
        // Both related objects arrive whole, so getCollection and getCardTemplate must not reload
        // them by id.
        _hasLoadedCardTemplate.set(true);
        _hasLoadedCollection.set(true);
        // An element created with persisted false gets _unpersisted set, so persist never writes
        // it and unpersist skips its delete.
        _unpersisted.set(!persisted);

        if (contentElement.isSideloaded()) {
            _sideloadedContentElement = contentElement;
        }
    }

    @Override
    public boolean shouldPostConstruct() {

        return !_hasPostConstructed;
    }

    /**
     * Articles, banners and dynamic banners are keyed by getId, collections by getEntityId, and
     * anything else by null.
     */
    private String getIdentifier(ContentElement element) {

        if (element instanceof Article) {
            return element.getId();
        }
        else if (element instanceof Banner) {
            return element.getId();
        }
        else if (element instanceof DynamicBanner) {
            return element.getId();
        }
        else if (element instanceof Collection) {
            return element.getEntityId();
        }
        return null;
    }

    public Collection getCollection() {

        synchronized (_hasLoadedCollection) {

            // getAndSet lets only the first caller reload, and a null foreign collection is never
            // loaded. The monitor on the flag holds other callers until the reload ends. After a
            // failed query the id-only object stays and the flag stays true, so the load is not
            // retried.
            if (!_hasLoadedCollection.getAndSet(true) && _collection != null) {

                synchronized (Collection.DATABASE_LOCK) {

                    try {
                        // ORMLite fills a foreign field with an object that carries only its id,
                        // so the full row is fetched by that id.
                        _collection = Collection.getDao().queryForId(_collection.getId());
                    }
                    catch (SQLException e) {
                        DpsLog.e(DATABASE, e, "Failed to load Collection from Database");
                    }

                }

            }
        }
        _readLock.lock();
        try {
            return _collection;

        }
        finally {
            _readLock.unlock();
        }
    }

    public ContentElement<?> getContentElement() {

        // Sideloaded content skips both the lock and the database.
        if (_sideloadedContentElement != null) {
            return _sideloadedContentElement;
        }

        _readLock.lock();
        try {
            // Versioned content is loaded once by identifier and type and then cached; unversioned
            // content is read from its reference's current value on every call.
            if (isVersioned()) {

                if (_versionedContentElement == null) {
                    _versionedContentElement = ContentElement.queryById(_contentElementIdentifier,
                            _contentElementType.toString());
                }

                return _versionedContentElement;
            }
            UnversionedReference<ContentElement> reference = getUnversionedReference();
            return reference != null ? (ContentElement<?>) reference.getCurrent() : null;

        }
        catch (SQLException e) {
            DpsLog.e(DATABASE, e, "There was a problem getting a ContentElement");

            // A query failure returns null instead of throwing, so callers must handle a missing
            // element.
            return null;
        }
        finally {
            _readLock.unlock();
        }
    }

    public boolean isVersioned() {
        boolean isVersioned = false;

        _readLock.lock();
        try {
            // For example, FILTERED_COLLECTION gives false, VIEW logs a warning and also gives
            // false, and every other type, such as an article, gives true.
            switch (_contentElementType) {
                case FILTERED_COLLECTION:
                    isVersioned = false;
                    break;

                case VIEW:
                    DpsLog.w(MODEL, "CollectionElement contains an unfiltered collection");
                    break;

                default:
                    isVersioned = true;
                    break;
            }
        }
        finally {
            _readLock.unlock();
        }

        return isVersioned;
    }

    public void setChunkId(int id) {
        _writeLock.lock();
        try {
            _chunkId = id;
            // Marks the row dirty so the next persist writes the new chunk id.
            _persisted.set(false);
        }
        finally {
            _writeLock.unlock();
        }
    }

    public int getChunkId() {
        _readLock.lock();
        try {
            return _chunkId;
        }
        finally {
            _readLock.unlock();
        }
    }

    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        }
        finally {
            _readLock.unlock();
        }
    }

    public void setIndex(int index) {
        _writeLock.lock();
        try {
            _index = index;
            // Marks the row dirty so the next persist writes the new index.
            _persisted.set(false);
        }
        finally {
            _writeLock.unlock();
        }
    }

    public boolean isViewable() {

        ContentElement<?> contentElement = getContentElement();
        // Anything that is not a banner or dynamic banner counts as viewable, including a null
        // result from getContentElement.
        return (!((contentElement instanceof Banner) || (contentElement instanceof DynamicBanner)));
    }

    public int getId() {
        _readLock.lock();
        try {
            return _id;
        }
        finally {
            _readLock.unlock();
        }
    }

    public String getSortValue() {
        _readLock.lock();
        try {
            return _sortValue;
        }
        finally {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate() {

        synchronized (_hasLoadedCardTemplate) {

            // Same one-time reload as getCollection, here for the card template's foreign id.
            if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null) {

                synchronized (CardTemplate.DATABASE_LOCK) {

                    try {
                        _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                    }
                    catch (SQLException e) {
                        DpsLog.e(DATABASE, e, "Failed to load CardTemplate from Database");
                    }

                }

            }
        }
        _readLock.lock();
        try {
            return _cardTemplate;

        }
        finally {
            _readLock.unlock();
        }
    }

    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
        return _changedSignal;
    }

    public UnversionedReference<ContentElement> getUnversionedReference() {

        // A found reference is cached, but a null result or a failed query leaves the field null,
        // so the next call queries again.
        if (_unversionedContentElement == null) {

            try {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    _unversionedContentElement =
                            UnversionedReference.getDao().queryForId(_contentElementIdentifier);
                }
            }
            catch (SQLException e) {
                DpsLog.e(DATABASE,
                        e,
                        "Failed to load Unversioned Collection reference form the Database");
            }
        }

        return _unversionedContentElement;
    }

    public void backgroundPersist() {
        // Runs persist on the background executor and logs a SQLException only at debug level;
        // persist has already restored the dirty flag by then, so a later call retries.
        _executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    persist();
                }
                catch (SQLException e) {
                    DpsLog.d(DATABASE, "Fail to persist CollectionElement");
                }
            }
        });
    }

    public void setScrollPosition(ScrollPosition newPosition,
            ScrollDescriptor descriptor,
            boolean forceSignalDispatch) {
        List<PropertyChange<CollectionElement>> changeList = null;

        _writeLock.lock();
        // The old value is read under the write lock and is reported as the old value in the
        // change list.
        ScrollPosition oldPosition = _scrollPosition;

        try {
            // Nothing changes when both positions are null.
            if (_scrollPosition != null || newPosition != null) {

                // A move from null to a position, or back to null, counts as a change but does not
                // force a dispatch by itself.
                if (_scrollPosition == null || newPosition == null) {
                    _scrollPosition = newPosition;
                    _persisted.set(false);
                }
                else {

                    if (!_scrollPosition.equals(newPosition)) {

                        // Example: two different positions that share the same interval index
                        // window leave forceSignalDispatch as the caller passed it, while a change
                        // of window sets it to true.
                        forceSignalDispatch |= !_scrollPosition.equalsIntervalIndexWindow(newPosition);

                        _scrollPosition = newPosition;
                        _persisted.set(false);
                    }
                }

            }
        }
        finally {
            _writeLock.unlock();
        }

        if (_versionedContentElement != null) {
            DpsLog.v(MODEL,
                    "setScrollPosition %s on %s",
                    _scrollPosition,
                    _versionedContentElement.getName());
        }

        // The dispatch happens after the write lock is released, so listeners are not called while
        // it is held; a forced dispatch is sent even when the position did not change.
        if (forceSignalDispatch) {
            changeList =
                    PropertyChange.createList(this,
                            "scrollPosition",
                            oldPosition,
                            newPosition,
                            descriptor);
            _changedSignal.dispatch(changeList);
        }
    }

    public ScrollPosition getScrollPosition() {
        _readLock.lock();
        try {
            return _scrollPosition;
        }
        finally {
            _readLock.unlock();
        }
    }

    public void setReady(boolean ready) {
        List<PropertyChange<CollectionElement>> changeList = null;

        // A list is built only on a real change, so repeated calls with the same value send
        // nothing.
        if (ready != _isReady) {
            changeList =
                    PropertyChange.createList(this,
                            "isReady",
                            _isReady,
                            ready);

            _isReady = ready;
        }

        if (changeList != null && !changeList.isEmpty()) {
            _changedSignal.dispatch(changeList);
        }
    }

    public boolean isReady() {

        return _isReady;
    }

    public void setPaywallShown(boolean paywallShown) {

        List<PropertyChange<CollectionElement>> changeList = null;

        // Same rule as setReady: an unchanged value sends no signal.
        if (paywallShown != _isPaywallShown) {
            changeList =
                    PropertyChange.createList(this,
                            "isPaywallShown",
                            _isPaywallShown,
                            paywallShown);

            _isPaywallShown = paywallShown;
        }

        if (changeList != null && !changeList.isEmpty()) {
            _changedSignal.dispatch(changeList);
        }
    }

    public boolean isPaywallShown() {
        return _isPaywallShown;
    }

    public boolean canUpdate() {

        // Versioned content never updates through this path; unversioned content can update only
        // when its reference exists and reports that it can.
        if (isVersioned()) {
            return false;
        }
        UnversionedReference<ContentElement> reference = getUnversionedReference();
        return reference != null && reference.canUpdate();
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;

        // Creates the change signal that the setters dispatch through.
        _changedSignal = _signalFactory.createSignal();

        // Only elements built with a content object and an unversioned type get their reference
        // here; rows loaded by the ORM have no content object yet and resolve the reference later
        // through getUnversionedReference.
        if (_versionedContentElement != null && !isVersioned()) {
            _unversionedContentElement =
                    _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(),
                            _versionedContentElement);
        }
    }

    /**
     * Elements belonging to a search collection are not persisted.
     * @return true if this element may be written to the database
     */
    private boolean shouldPersist() {

        // Example: an element of a search collection is never written or deleted, while one with a
        // null collection is.
        return (_collection == null) || (!_collection.isSearch());

    }

    @Override
    public void persist() throws SQLException {

        if (shouldPersist()) {
        _readLock.lock();
        try {

            // getAndSet claims the pending write so concurrent calls write once; an element marked
            // unpersisted is skipped but still ends up marked persisted.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {

                try {
                    synchronized (DATABASE_LOCK) {

                        getDao().createOrUpdate(this);

                    }
                } catch (SQLException e) {
                    // Restores the dirty flag so a later persist retries the write.
                    _persisted.set(false);
                    throw e;
                }
            }
        }
        finally {
            _readLock.unlock();
        }
    }
    }

    public void unpersist() throws SQLException {

        if (shouldPersist()) {
        _writeLock.lock();
        try {

            // Deletes at most once, then marks the element persisted so a following persist does
            // nothing.
            if (!_unpersisted.getAndSet(true)) {

                synchronized (DATABASE_LOCK) {

                    getDao().delete(this);

                }

                _persisted.set(true);
            }
        }
        finally {
            _writeLock.unlock();
        }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.gt.gtint.free.operation.OperationOwner#getCurrentStateChangingOperation()
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.gt.gtint.free.operation.OperationOwner#registerOperation(com.gt.gtint.free
     * .operation.Operation)
     */
    @Override
    public void registerOperation(Operation<?> operation) {
        // Registration and completion go through the write lock, so they are serialized with this
        // element's other writers.
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(operation);
        }
        finally {
            _writeLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.gt.gtint.free.operation.OperationOwner#operationComplete(com.gt.gtint.free
     * .operation.Operation)
     */
    @Override
    public void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        }
        finally {
            _writeLock.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.gt.gtint.free.operation.OperationOwner#validateKey(com.gt.gtint.free.utils
     * .ModificationKey)
     */
    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    public boolean isTopLevelCollection() {
        // True only when the element has neither a parent collection nor sideloaded content.
        return _collection == null && _sideloadedContentElement == null;
    }
}
