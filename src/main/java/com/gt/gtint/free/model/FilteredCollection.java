/*
 * Wraps an unfiltered Collection and presents it as its own model entity. Its local state (storage
 * id, roots, last access time, pin state, download flags) lives in a FilteredCollectionData
 * record, while content, entitlement and loading calls go to the wrapped collection. The
 * constructor copies the persisted fields out of that record, setters change them under the
 * inherited write lock and clear _persisted, and persist copies them back before saving the
 * record. The chunk list is built lazily from the wrapped collection's chunks plus the record's
 * visibility map. Pin operations are looked up among the current operations before a new one is
 * created.
 */
package com.gt.gtint.free.model;

import android.content.Context;

import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.PurchaseOperation;
import com.gt.gtint.free.operation.RefreshEntitlementsOperation;
import com.gt.gtint.free.operation.RefreshOffersOperation;
import com.gt.gtint.free.operation.collection.CollectionLoadElementsOperation;
import com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation;
import com.gt.gtint.free.operation.pinning.ClearPinFlagsOperation;
import com.gt.gtint.free.operation.pinning.PinCollectionPagedChunksOperation;
import com.gt.gtint.free.operation.pinning.SetPinInProgressOperation;
import com.gt.gtint.free.operation.pinning.SetPinnedOperation;
import com.gt.gtint.free.operation.pinning.SetPinnedWithErrorOperation;
import com.gt.gtint.free.operation.pinning.UnpinCollectionOperation;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class FilteredCollection extends Collection implements Purgeable {

    /**
     * Held by the find-or-create pin operation methods, so a lookup and the creation that follows
     * it run as one step relative to each other.
     */
    private final Object _operationLock = new Object();
    /**
     * Holds the persisted per-filter state; it is read at construction and written back by
     * persist, and its visibility map drives isVisible and the chunk list.
     */
    private final FilteredCollectionData _filteredCollectionData;
    /**
     * The wrapped collection that nearly every getter, loader and entitlement call forwards to.
     */
    private Collection _unfilteredCollection = null;
    @Inject
    DatabaseUtils _databaseUtils;
    protected File _root;
    protected File _tempRoot;
    protected String _localStorageId;
    protected long _lastAccessedTime;
    /**
     * Holds exactly one PinState mask at a time, because setPinState assigns rather than combines
     * and isPinStateSet compares for equality.
     */
    protected int _pinState;
    /**
     * Bits of DownloadPart masks as tested by isDownloaded; see setDownloaded for how the value is
     * written.
     */
    protected int _downloadFlags;
    /**
     * Created lazily by getChunks and replaced when sideloaded elements are set.
     */
    private FilteredCollectionChunks _filteredChunks;

    /**
     * Generates a unique ID for a FilteredCollection based on the type,
     * selfHref and content hash of an EDS CollectionDescriptor
     */
    public static String generateId(CollectionDescriptor descriptor) {
        // Joins the simple class name, selfHref and hash with four colons. For example, selfHref
        // "/c/1" with hash "h1" gives "FilteredCollection::::/c/1::::h1", and a missing visibility
        // response puts NO_HASH in the last slot. isSame rebuilds this same shape to compare
        // against getId.
        return new StringBuilder(FilteredCollection.class.getSimpleName()).append("::::")
                .append(descriptor.selfHref).append("::::")
                .append(descriptor.contentVisibilityResponse == null ? "NO_HASH" : descriptor.contentVisibilityResponse.hash).toString();
    }

    public FilteredCollection(Collection collection, FilteredCollectionData filteredCollectionData) {
        _unfilteredCollection = collection;
        _filteredCollectionData = filteredCollectionData;
        // Copies the id and the local state out of the data record, so getId reflects the record's
        // collection id rather than anything from the wrapped collection.
        loadDataFromPersistedFields();
    }

    public Collection getEdsCollection() {
        return _unfilteredCollection;
    }

    public FilteredCollectionData getFilteredCollectionData() {
        return _filteredCollectionData;
    }

    /**
     * Any entity that is filtered against a particular package will have a visibility which is determined by the
     * VisibilityMap for that package in the FilteredCollectionData object
     */
    public boolean isVisible() {
        Map<String, Boolean> visibilityMap = _filteredCollectionData.getVisibilityMap();

        // If the visibility map is null, then the particular OTBP package is not filtered
        return visibilityMap == null || !visibilityMap.containsKey(getEntityId()) || visibilityMap.get(getEntityId());
    }

    @Override
    public String getLocalStorageId() {
        // Getters take the inherited read lock so they see values written under the write lock by
        // the setters.
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long value) {
        // Each setter checks the modification key and throws before taking any lock, so a rejected
        // call leaves the state untouched.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try {
            // Only a real change clears _persisted, so setting the same time twice does not force
            // a later write.
            if (_lastAccessedTime != value) {
                _lastAccessedTime = value;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isDownloaded(DownloadPart... parts) {
        _readLock.lock();
        try {
            // An empty argument list is rejected rather than treated as true.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            } else {
                for (DownloadPart part : parts) {
                    switch (part) {
                        // NOTHING decides the whole call at once: the result is true only if no
                        // flag bit is set, and any parts listed after it are not checked.
                        case NOTHING:
                            if (_downloadFlags == 0) {
                                return true;
                            }
                            return false;
                        case DOWNLOAD_INITIATED:
                        case BROWSE_PAGE:
                        case PURGE_IN_PROGRESS:
                            // Every bit part listed must be set. For example, flags 0x3 satisfy
                            // DOWNLOAD_INITIATED plus BROWSE_PAGE, but the call fails as soon as
                            // PURGE_IN_PROGRESS (0x4) is also asked for.
                            if ((_downloadFlags & part.mask) == 0) { // this bit is not set
                                return false;
                            }
                            break;
                        default:
                            throw new IllegalArgumentException("Unhandled download part: " + part);
                    }
                }
                return true;
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void setDownloaded(ModificationKey modificationKey, DownloadPart... parts) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try {
            // Snapshot taken so that _persisted is cleared only if the flags actually change.
            int preUpdate = _downloadFlags;
            for (DownloadPart part : parts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS:
                        // Each part assigns its own mask in place of the current flags, so after
                        // the loop the flags equal the last listed part's mask; DOWNLOAD_INITIATED
                        // followed by BROWSE_PAGE leaves 0x2.
                        _downloadFlags = part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public boolean isPinStateSet(PinState state) {
        _readLock.lock();
        try {
            // Equality, not a bit test: with the state at PINNED (0x2) only PINNED matches, and
            // NONE matches only when the state is 0.
            return _pinState == state.mask;
        } finally {
            _readLock.unlock();
        }
    }

    public void setPinState(ModificationKey modificationKey, Object sender, PinState state) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Changes are collected under the write lock but dispatched after it is released, so
        // listeners run without this object's lock held.
        final List<PropertyChange<Collection>> changes = new ArrayList<PropertyChange<Collection>>();
        _writeLock.lock();
        try {
            int pinState = _pinState;
            _pinState = state.mask;
            // Records the old mask, the new mask and the sender only when the state really
            // changes; setting the same state again dispatches nothing.
            if (pinState != _pinState) {
                changes.add(new PropertyChange<Collection>(this, "pinState", pinState, _pinState, sender));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation(boolean isSilent) {
        synchronized (_operationLock) {
            // Reuses the first SetPinInProgressOperation found among the current operations,
            // whatever its silent flag. Only when none exists is a new one created with the given
            // isSilent.
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinInProgressOperation) {
                    return (SetPinInProgressOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinInProgressOperation(this, isSilent);
        }
    }

    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                // Matching is by instanceof, so a subclass instance among the current operations
                // would also be returned; the four methods below follow the same find-or-create
                // pattern for their own operation types.
                if (operation instanceof SetPinnedOperation) {
                    return (SetPinnedOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinnedWithErrorOperation) {
                    return (SetPinnedWithErrorOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof ClearPinFlagsOperation) {
                    return (ClearPinFlagsOperation) operation;
                }
            }
            return _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }
            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof UnpinCollectionOperation) {
                    return (UnpinCollectionOperation) operation;
                }
            }
            return _operationFactory.createUnpinCollectionOperation(this);
        }
    }

    /**
     * ## Methods deferring to the original EDS Collection object for retrieval
     */

    @Override
    public String getId() {
        // _id was loaded from the data record at construction; unlike the surrounding getters, it
        // is not read from the wrapped collection.
        return _id;
    }

    @Override
    public String getType() {
        // Reports its own type name, which also starts every id built by generateId and isSame.
        return FilteredCollection.class.getSimpleName();
    }

    @Override
    public String getSelfHref() {
        // Descriptive fields from here on are not stored locally; they are read from the wrapped
        // collection on each call.
        return _unfilteredCollection.getSelfHref();
    }

    @Override
    public String getEntityId() {
        return _unfilteredCollection.getEntityId();
    }

    @Override
    public String getLatestVersionHref() {
        return _unfilteredCollection.getLatestVersionHref();
    }

    @Override
    public String getName() {
        return _unfilteredCollection.getName();
    }

    @Override
    public String getVersion() {
        return _unfilteredCollection.getVersion();
    }

    @Override
    public Date getPublished() {
        return _unfilteredCollection.getPublished();
    }

    @Override
    public Date getCreated() {
        return _unfilteredCollection.getCreated();
    }

    @Override
    public Date getModified() {
        return _unfilteredCollection.getModified();
    }

    @Override
    public Boolean isShell() {
        return _unfilteredCollection.isShell();
    }

    @Override
    public boolean isSideloaded() {
        return _unfilteredCollection.isSideloaded();
    }

    @Override
    public UnversionedReference<Publication> getPublication() {
        return _unfilteredCollection.getPublication();
    }

    /**
     * ## Methods deferring to the original EDS Collection Object for Persistence
     */

    @Override
    public void persist() throws SQLException {
        // Make sure that if the EDS collection is a search object, we don't try to save it
        if (!_unfilteredCollection.isSearch()) {

            // Manually saving the EDS Collection
            _unfilteredCollection.persist();

            // The FilteredCollectionData is the delegate out to which the FilteredCollection
            // saves persisted fields.
            if (_persisted.compareAndSet(false, true)) {
                // Setting the persisted properties from the FilteredCollection to the FilteredCollectionData
                saveDataToPersistedFields();

                // Persisting the FilteredCollectionData saves the FilteredCollection's database fields.
                try {
                    // Reached only when the wrapped collection is not a search, after the wrapped
                    // collection is saved and the local fields are copied into the record. The
                    // compareAndSet before it means an unchanged object skips this write.
                    _filteredCollectionData.persist();
                } catch (SQLException e) {
                    // Marks the object unsaved again, so the next persist call retries instead of
                    // treating the failed write as done.
                    _persisted.set(false);
                    throw e;
                }
            }
        }
    }

    /**
     * ## Methods deferring to the original EDS Collection Object for comparison
     */

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // Similarity uses the same strict id comparison as isSame.
        return isSame(descriptor);
    }

    @Override
    public boolean isSame(EntityDescriptor descriptor) {
        // The cast is unchecked, so every descriptor passed here must be a CollectionDescriptor.
        CollectionDescriptor collectionDescriptor = (CollectionDescriptor) descriptor;
        // A non-filterable descriptor contributes NO_HASH. For example, selfHref "/c/1" without
        // filtering yields "FilteredCollection::::/c/1::::NO_HASH", which matches only an id
        // ending in NO_HASH with that same href.
        String hash = collectionDescriptor.isFilterable() ? collectionDescriptor.contentVisibilityResponse.hash : "NO_HASH";
        String otherId = new StringBuilder(getType()).append("::::").append(collectionDescriptor.selfHref).append("::::").append(hash).toString();
        return getId().equals(otherId);
    }

    /**
     * ## Methods deferring to the original EDS Collection Object for retrieval
     */

    @Override
    public String getTitle() {
        return _unfilteredCollection.getTitle();
    }

    @Override
    public String getShortTitle() {
        return _unfilteredCollection.getShortTitle();
    }

    @Override
    public String getAbstract() {
        return _unfilteredCollection.getAbstract();
    }

    @Override
    public String getShortAbstract() {
        return _unfilteredCollection.getShortAbstract();
    }

    @Override
    public String getCategory() {
        return _unfilteredCollection.getCategory();
    }

    @Override
    public String getDepartment() {
        return _unfilteredCollection.getDepartment();
    }

    @Override
    public String getAuthor() {
        return _unfilteredCollection.getAuthor();
    }

    @Override
    public String getAuthorUrl() {
        return _unfilteredCollection.getAuthorUrl();
    }

    @Override
    public boolean isAd() {
        return _unfilteredCollection.isAd();
    }

    @Override
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _unfilteredCollection.getDynamicThumbnailHref();
    }

    @Override
    public String getSocialSharingUrl() {
        return _unfilteredCollection.getSocialSharingUrl();
    }

    @Override
    public List<String> getProductIds() {
        return _unfilteredCollection.getProductIds();
    }

    @Override
    public boolean isEntitled() {
        // Entitlement, offers and purchase all act on the wrapped collection, so this object
        // shares them rather than tracking its own.
        return _unfilteredCollection.isEntitled();
    }

    @Override
    public boolean isEntitled(boolean allowNoEntitlementWhenEntitledCnsIsNotAvailable) {
        return _unfilteredCollection.isEntitled(allowNoEntitlementWhenEntitledCnsIsNotAvailable);
    }

    @Override
    public boolean hasEntitlement() {
        return _unfilteredCollection.hasEntitlement();
    }

    @Override
    public RefreshEntitlementsOperation refreshEntitlements() {
        return _unfilteredCollection.refreshEntitlements();
    }

    @Override
    public RefreshOffersOperation refreshOffers() {
        return _unfilteredCollection.refreshOffers();
    }

    @Override
    public PurchaseOperation purchase(String productId, DpsActivity activity) {
        return _unfilteredCollection.purchase(productId, activity);
    }

    @Override
    public boolean isSearch() {
        // persist relies on this forwarded flag to skip saving search collections.
        return _unfilteredCollection.isSearch();
    }

    @Override
    public String getSearchKeyword() {
        return _unfilteredCollection.getSearchKeyword();
    }

    @Override
    public List<String> getKeywords() {
        return _unfilteredCollection.getKeywords();
    }

    /**
     * ## Overridden methods for Refreshing
     */

    /**
     * Refreshes the EDS provided Collection object that this FilteredCollection wraps.
     */
    @Override
    public EntityRefreshOperation refresh() {
        // Returns the wrapped collection's refresh operation; this object adds no refresh logic of
        // its own.
        return _unfilteredCollection.refresh();
    }

    /**
     * Updates the EDS collection and dispatches the resulting changes on this FilteredCollection's signal.
     */
    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey modificationKey, Object sender, EntityDescriptor descriptor, boolean suppressNotifications) {
        List<PropertyChange<Collection>> changes = _unfilteredCollection.updateWith(modificationKey, sender, descriptor, suppressNotifications);
        // The wrapped collection's changes are re-dispatched on this object's own signal, so
        // listeners on the filtered view receive them too, unless notifications are suppressed or
        // the list is empty. The same list is returned either way.
        if (!changes.isEmpty() && !suppressNotifications) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream inputStream) throws EntityDeliveryServiceParserException {
        return _unfilteredCollection.jsonToDescriptor(inputStream);
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // Creates this object's own change signal, the one setPinState and updateWith dispatch on.
        _changedSignal = _signalFactory.createSignal();
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollection.class, getId(), this);
        } catch (SQLException e) {
            // A cache failure is only logged; postConstruct goes on to create the element-added
            // signal, leaving the object usable but not cached.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }
        // Finally, create our element added signal
        createElementAddedSignal();
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk,
                                                                ISignalingPagedChunk.LoadMoreOption option) {
        return _unfilteredCollection.loadMoreElements(chunk, option);
    }

    /**
     * Ignores the collection argument and passes this filtered collection to the wrapped
     * collection's loader, so the load is aimed at this object.
     */
    @Override
    public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget target) {
        // The load is run against this filtered collection rather than the passed-in collection
        return _unfilteredCollection.loadAtAsync(this, target);
    }

    @Override
    public void loadAtSync(LoadAtTarget target) throws Throwable {
        // Loads synchronously through the filtered chunk list, which getChunks builds first if
        // needed.
        getChunks().loadAt(target);
    }

    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> elements) {
        _unfilteredCollection.setSideloadedCollectionElements(elements);
        // Rebuilds the filtered chunk list from the wrapped collection's updated chunks and the
        // visibility map, replacing any list that getChunks built earlier.
        _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(), _filteredCollectionData.getVisibilityMap(), _signalFactory);
    }

    @Override
    public IChunkList getChunks() {
        _readLock.lock();
        try {
            synchronized (_chunksLock) {
                // Built on first request while holding both the read lock and _chunksLock, so
                // concurrent first calls to getChunks create only one list.
                if (_filteredChunks == null) {
                    // The cast requires the wrapped collection's chunk list to be a
                    // CollectionChunks.
                    _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(), _filteredCollectionData.getVisibilityMap(), _signalFactory);
                }
                return _filteredChunks;
            }
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public OpenTo getOpenTo() {
        return _unfilteredCollection.getOpenTo();
    }

    @Override
    public boolean isPinnable() {
        return _unfilteredCollection.isPinnable();
    }

    @Override
    public boolean isHorizontalNavigationEnabled() {
        return _unfilteredCollection.isHorizontalNavigationEnabled();
    }

    @Override
    public ReadingPosition getReadingPosition() {
        return _unfilteredCollection.getReadingPosition();
    }

    @Override
    public String getFindElementHref() {
        return _unfilteredCollection.getFindElementHref();
    }

    @Override
    public DynamicSizedImageHref getDynamicBackgroundHref() {
        return _unfilteredCollection.getDynamicBackgroundHref();
    }

    @Override
    public String getBackgroundHref() {
        return _unfilteredCollection.getBackgroundHref();
    }

    @Override
    public Layout getLayout() {
        return _unfilteredCollection.getLayout();
    }

    @Override
    public boolean isDistilled(Context context) {
        return _unfilteredCollection.isDistilled(context);
    }

    @Override
    public HashMap<String, String> getRestrictedContentMetadataMap() {
        return _unfilteredCollection.getRestrictedContentMetadataMap();
    }

    @Override
    public int incrementViewCount() {
        // The counter lives on the wrapped collection, so counting a view here or on the wrapped
        // collection increments the same counter.
        return _unfilteredCollection.incrementViewCount();
    }

    @Override
    public boolean hasFilteredCollection(String id) {
        // Forwards the lookup, so the answer describes the wrapped collection's filtered views,
        // not this object.
        return _unfilteredCollection.hasFilteredCollection(id);
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(String id) {
        // A filtered collection cannot be filtered again: all three overloads log an error and
        // return null, so callers must check for null.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor descriptor) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    /**
     * Helper method to make sure all our data is saved to the FilteredCollectionData object, which will persist:
     * - local storage id
     * - last accessed time
     * - pin state
     * - root directory
     * - temp root directory
     * - download flags
     */
    private void saveDataToPersistedFields() {
        // Copies every local field into the record so persist saves the current values. It mirrors
        // loadDataFromPersistedFields field for field, except _id, which is never written back.
        _filteredCollectionData.setLocalStorageId(_localStorageId);
        _filteredCollectionData.setLastAccessedTime(_lastAccessedTime);
        _filteredCollectionData.setPinState(_pinState);
        _filteredCollectionData.setRoot(_root);
        _filteredCollectionData.setTempRoot(_tempRoot);
        _filteredCollectionData.setDownloadFlags(_downloadFlags);
    }

    /**
     * Helper method to make sure all our data in the FilteredCollection is loaded from the
     * FilteredCollectionData object, which will persist:
     * - local storage id
     * - last accessed time
     * - pin state
     * - root directory
     * - temp root directory
     * - download flags
     */
    private void loadDataFromPersistedFields() {
        // Called only from the constructor, so later changes to the record are not picked up by an
        // existing object.
        _id = _filteredCollectionData.getCollectionId();
        _localStorageId = _filteredCollectionData.getLocalStorageId();
        _lastAccessedTime = _filteredCollectionData.getLastAccessedTime();
        _pinState = _filteredCollectionData.getPinState();
        _root = _filteredCollectionData.getRoot();
        _tempRoot = _filteredCollectionData.getTempRoot();
        _downloadFlags = _filteredCollectionData.getDownloadFlags();
    }

    /**
     * Each non-NONE state is a distinct single bit and NONE is 0; a state is stored whole in
     * _pinState, never combined with another.
     */
    public enum PinState {
        NONE(0x0),
        PIN_IN_PROGRESS(0x1),
        PINNED(0x2),
        PINNED_WITH_ERROR(0x4),
        PIN_IN_PROGRESS_SILENT(0x8);

        public final int mask;

        PinState(int mask) {
            this.mask = mask;
        }
    }

    /**
     * Bit masks tested by isDownloaded. NOTHING (0) stands for no bits set and is not a bit of its
     * own.
     */
    public enum DownloadPart {
        NOTHING(0x0),
        DOWNLOAD_INITIATED(0x1),
        BROWSE_PAGE(0x2),
        PURGE_IN_PROGRESS(0x4);

        public final int mask;

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }

}
