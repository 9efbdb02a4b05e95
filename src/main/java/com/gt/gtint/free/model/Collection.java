/*
 * Collection is a persisted model entity that holds a set of elements and lays them out as cards
 * in a CardMatrix. It is built either empty, for loading from its table, or from a parsed
 * CollectionDescriptor; postConstruct then registers it in the model cache, creates its chunk
 * list, resolves its layout, seeds a paged chunk from the descriptor's elements and subscribes to
 * chunk signals. Elements that arrive in the leading chunk pass through loadCardsIntoMatrix, which
 * filters them and places them with LayoutAlgorithm in a matrix as wide as the layout's
 * cellsPerRow; layout changes drop the matrix so it is rebuilt on next use. The superclass read or
 * write lock is always taken before the local monitors, and filtered views are cached per
 * visibility hash.
 */
package com.gt.gtint.free.model;

import android.content.Context;

import com.gt.gtint.free.browseview.LayoutAlgorithm;
import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.collection.CollectionLoadElementsOperation;
import com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation;
import com.gt.gtint.free.operation.refresh.CollectionRefreshOperation;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Stored in an ORMLite table; fields marked DatabaseField are columns, while the chunks, handlers,
 * filtered views and descriptor parts are transient and rebuilt after construction.
 */
@DatabaseTable
public class Collection extends ContentElement<Collection>
{
    /**
     * Transient chunk list, created in postConstruct, lazily in getChunks, or replaced by
     * setSideloadedCollectionElements.
     */
    private CollectionChunks _chunks;

    /**
     * Static fields
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Shared DAO for every Collection, created on the first getDao call and reused afterwards.
     */
    static Dao<Collection, String> _dao = null;
    /**
     * Monitor returned by getDatabaseLock for code that accesses the Collection table.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * These instance dependencies are assigned by member injection; postConstruct and most methods
     * below use them, so injection must happen before postConstruct.
     */
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    FileUtils _fileUtils;
    @Inject
    SignalFactory _signalFactory;

    public enum OpenTo
    {
        CONTENT_VIEW("contentView"),
        BROWSE_PAGE("browsePage");

        public final String parseValue;

        OpenTo(final String parseValue_)
        {
            parseValue = parseValue_;
        }

        /**
         * Scans the values for a matching wire string; an unknown or null input logs a warning and
         * yields BROWSE_PAGE, so the result is never null. For example "contentView" gives
         * CONTENT_VIEW and "grid" gives BROWSE_PAGE.
         */
        public static OpenTo parse(final String parseValue_)
        {
            for (final OpenTo item : values())
            {
                if (item.parseValue.equals(parseValue_))
                {
                    return item;
                }
            }

            DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", parseValue_);
            return BROWSE_PAGE;
        }

        @Override
        public String toString()
        {
            // Returns the wire string, so parse(x.toString()) gives x back.
            return parseValue;
        }
    }

    @DatabaseField(columnName = "openTo")
    private OpenTo _openTo;

    @DatabaseField(columnName = "allowDownload")
    private Boolean _allowDownload;

    @DatabaseField(columnName = "horizontalNavigation")
    private Boolean _isHorizontalNavigationEnabled;

    /**
     * The whole matrix is serialized into one column; it is built lazily by initializeMatrix and
     * set to null when the layout's width changes or the layout is replaced by one with another
     * id.
     */
    @DatabaseField(columnName = "cardMatrix", dataType = DataType.SERIALIZABLE)
    private CardMatrix _matrix;

    public enum ReadingPosition
    {
        RESET("reset"),
        RETAIN("retain");

        public final String parseValue;

        ReadingPosition(final String parseValue_)
        {
            parseValue = parseValue_;
        }

        /**
         * Same scan as OpenTo.parse, but an unknown or null value is only logged at debug level
         * and falls back to RETAIN.
         */
        public static ReadingPosition parse(final String parseValue_)
        {
            for (final ReadingPosition item : values())
            {
                if (item.parseValue.equals(parseValue_))
                {
                    return item;
                }
            }

            DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", parseValue_);
            return RETAIN;
        }

        @Override
        public String toString()
        {
            return parseValue;
        }
    }
    @DatabaseField(columnName = "readingPosition")
    private ReadingPosition _readingPosition;

    @DatabaseField(columnName = "findElementHref")
    private String _findElementHref;

    @DatabaseField(columnName = "backgroundHref", dataType = DataType.SERIALIZABLE)
    private DynamicSizedImageHref _backgroundHref;

    /**
     * How many times the collection has been opened.
     */
    @DatabaseField(columnName = "openCount")
    private int _openCount;

    @DatabaseField(columnName = "restrictedContentMetadataMap", dataType = DataType.SERIALIZABLE)
    protected HashMap<String,String> _restrictedContentMetadataMap;

    @DatabaseField(columnName = "isIssue")
    protected Boolean _isIssue;

    /**
     * As a foreign field without auto-refresh, ORMLite fills only the id of this Layout when a row
     * is loaded; getLayout replaces it with the full row on first access.
     */
    @DatabaseField(columnName = "layoutId", foreign = true)
    private Layout _layout;

    /**
     * Map the filtered-collection's visibilityHash to the FilteredCollection
     */
    private Map<String, FilteredCollection> _filteredCollections;

    /**
     * False while _layout may be an id-only object from the table; it is also the monitor that
     * serializes the first load in getLayout.
     */
    private AtomicBoolean _hasLoadedLayout;
    /**
     * Guards the creation of the matrix in initializeMatrix; loadCardsIntoMatrix locks the matrix
     * object itself instead.
     */
    private Object _matrixLock;
    /**
     * Makes the lazy creation of the chunk list happen once. A monitor, not the write lock, since
     * callers may already hold the read lock.
     */
    protected final Object _chunksLock = new Object();

    /**
     * Both handlers stay null until createElementAddedSignal subscribes them; the elements-added
     * handler also serves as the monitor while it is moved to a merged chunk.
     */
    private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler;
    private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler;

    /**
     * Link to the layout, used when no full layout descriptor is available.
     */
    private LinkDescriptor _layoutLink;
    /**
     * The elements and layout descriptors are kept from the constructor until postConstruct, which
     * needs the injected factory to turn them into chunks and a Layout.
     */
    private ElementsDescriptor _elementsDescriptor;
    private LayoutDescriptor _layoutDescriptor;
    private boolean _isSearch;

    private String _searchKeyword;

    /**
     * Builds the Collection id from a filteredCollectionId by taking the part
     * after the first "::::" separator.
     */
    public static String getCollectionIdFromFilteredCollectionId(final String filteredCollectionId)
    {
        // For example, "FilteredCollection::::abc::::h1" splits into three parts and gives
        // "Collection::::abc"; any parts after the second are ignored, and an id without the
        // separator has no second part, so components[1] throws ArrayIndexOutOfBoundsException.
        String collectionId = null;
        if (filteredCollectionId == null)
        {
            return null;
        }
        //
        // Create the key from the ids
        String[] components = filteredCollectionId.split("::::");
        collectionId = "Collection::::" + components[1];
        return collectionId;
    }

    @SuppressWarnings("unchecked")
    public static Dao<Collection, String> getDao() throws SQLException
    {
        // Relies on the static PersistenceManager having been injected before the first call.
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(Collection.class, "Collection");
        }
        return _dao;
    }

    /**
     * Used by the injector's get and for rows loaded by ORMLite, which then fills the column
     * fields; _hasLoadedLayout starts false so getLayout later replaces the id-only layout with
     * the full row.
     */
    public Collection()
    {
        super();
        _allowDownload = null;
        _isHorizontalNavigationEnabled = null;
        _matrix = null;
        _readingPosition = null;
        _findElementHref = null;
        _backgroundHref = null;
        _openCount = 0;
        _restrictedContentMetadataMap = null;
        _isIssue = null;
        _filteredCollections = new HashMap<String, FilteredCollection>();
        _hasLoadedLayout = new AtomicBoolean(false);
        _matrixLock = new Object();
        _elementsAddedHandler = null;
        _chunkMergedHandler = null;
        _layoutLink = null;
        _elementsDescriptor = null;
        _layoutDescriptor = null;
        _isSearch = false;
        _searchKeyword = null;
    }

    public Collection(final CollectionDescriptor desc_)
    {
        super(desc_);
        _allowDownload = null;
        _isHorizontalNavigationEnabled = null;
        _matrix = null;
        _readingPosition = null;
        _findElementHref = null;
        _backgroundHref = null;
        _openCount = 0;
        _restrictedContentMetadataMap = null;
        _isIssue = null;
        _filteredCollections = new HashMap<String, FilteredCollection>();
        _hasLoadedLayout = new AtomicBoolean(false);
        _matrixLock = new Object();
        _elementsAddedHandler = null;
        _chunkMergedHandler = null;
        _layoutLink = null;
        _elementsDescriptor = null;
        _layoutDescriptor = null;
        _isSearch = false;
        _searchKeyword = null;

        _isSearch = PrimitiveUtils.safeAssign(desc_.isSearch);
        _searchKeyword = desc_.searchKeyword;

        _allowDownload = desc_.allowDownload;
        // A missing openTo or readingPosition falls through parse to its default, BROWSE_PAGE or
        // RETAIN, so these fields are never null after this constructor.
        _openTo = OpenTo.parse(desc_.openTo);
        _readingPosition = ReadingPosition.parse(desc_.readingPosition);

        // A missing value enables horizontal navigation.
        _isHorizontalNavigationEnabled = (desc_.horizontalNavigation == null) || desc_.horizontalNavigation;
        // The layout comes from the descriptor, so it need not be re-queried from the database later.
        _hasLoadedLayout.set(true);
        // Only kept here, because the factory that turns it into a Layout is injected after the
        // constructor runs; postConstruct does the conversion.
        _layoutDescriptor = desc_.layout;

        if (desc_.elements != null)
        {
            _elementsDescriptor = desc_.elements;
        }

        if (desc_.links != null)
        {
            final Map<String, LinkDescriptor> linkMap = desc_.links;
            // The links map is keyed by relation name; each key absent from the map leaves its
            // field null.
            if (linkMap.containsKey("findElement"))
            {
                _findElementHref = linkMap.get("findElement").href;
            }

            if (linkMap.containsKey("background"))
            {
                _backgroundHref = new DynamicSizedImageHref(linkMap.get("background"));
            }

            if (linkMap.containsKey("layout"))
            {
                _layoutLink = linkMap.get("layout");
            }

            // The browsePage link is used only when the superclass constructor left the
            // latest-version href unset.
            if (_latestVersionHref == null && desc_.links.containsKey("browsePage"))
            {
                _latestVersionHref = desc_.links.get("browsePage").href;
            }
        }

        _restrictedContentMetadataMap = desc_.restrictedCollectionMap;
    }


    @Override
    public void postConstruct()
    {
        super.postConstruct();

        // Set the object into the model cache
        try
        {
            // Puts this instance in the DAO's object cache under its id, so later lookups by id
            // return this same object; a SQLException here is only logged.
            ModelObjectCache cache = (ModelObjectCache) Collection.getDao().getObjectCache();
            cache.silentPut(Collection.class, getId(), this);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }

        // Set up the transient chunks.
        _chunks = _entityFactory.createCollectionChunks(this);

        // A layout already loaded from the table is kept; otherwise a full, non-shell layout
        // descriptor is preferred over the layout link, and with neither the layout stays null.
        if (this._layout == null)
        {
            if (_layoutDescriptor != null && !_layoutDescriptor.isShell)
            {
                this._layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
            }
            else if (_layoutLink != null)
            {
                this._layout = _entityFactory.getOrCreateLayout(_entityParser.linkToLayoutDescriptor(_layoutLink));
            }
        }
        // The descriptor came with elements
        if (_elementsDescriptor != null)
        {
            // A descriptor whose elements list is null creates no paged chunk.
            if (_elementsDescriptor.elements != null)
            {
                _chunks.createPagedChunk(_elementsDescriptor);
            }
        }
        // Subscribes after the chunk is created, so the leading chunk can already be found.
        createElementAddedSignal();
    }

    /**
     * Can be called repeatedly, from postConstruct and initializeMatrix: each handler is created
     * and added only while its field is null, so a chunk is never subscribed twice, and the
     * elements-added handler waits until a leading chunk exists.
     */
    protected void createElementAddedSignal()
    {
        // Shell collections don't listen for added elements.
        if (!this.isShell())
        {
            if (_elementsAddedHandler == null && getLeadingChunk() != null)
            {
                _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
                {
                    @Override
                    public void onDispatch(final ChunkElementsAddedData data)
                    {
                        loadCardsIntoMatrix(data);
                    }
                };
                getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
            }

            //
            // Subscribe to the ChunkMerged signal on your chunks. If the new chunk is the leadingChunk in your tuple,
            //    move the handler to this chunk and re-fire the cards added signal.
            if (_chunkMergedHandler == null && getChunks() != null)
            {
                _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
                {
                    @Override
                    public void onDispatch(final PropertyChange<IChunkList> data)
                    {
                        updateElementsAddedSignalToNewChunk(data);
                    }
                };
                getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
            }
        }
    }

    @Override
    public String getType()
    {
        return "Collection";
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(final ModificationKey key,
                                     final Object caller,
                                     final EntityDescriptor desc_,
                                     final boolean suppressChangeSignal_)
    {
        // Any other descriptor type, including null, is rejected with IllegalArgumentException
        // before the lock is taken.
        if (!(desc_ instanceof CollectionDescriptor))
        {
            throw new IllegalArgumentException("You must provide an CollectionDescriptor to update a Collection");
        }

        final CollectionDescriptor collectionDescriptor = (CollectionDescriptor) desc_;

        // The write lock is taken before super.updateWith, so the superclass's changes and the
        // collection's own fields update under one lock.
        _writeLock.lock();
        final List<PropertyChange<Collection>> changes;

        try
        {
            // Passing true suppresses the superclass's own change signal, so the superclass's
            // changes and the ones added below go out together in one dispatch at the end.
            changes = super.updateWith(key, caller, desc_, true);
            if (collectionDescriptor.openTo != null)
            {
                final OpenTo newValue = OpenTo.parse(collectionDescriptor.openTo);

                if (newValue != null && !newValue.equals(_openTo))
                {
                    changes.add(new PropertyChange<Collection>(this, "openTo", _openTo, newValue, caller));
                    _openTo = newValue;
                }
            }

            if (collectionDescriptor.allowDownload != null)
            {
                if (_allowDownload != collectionDescriptor.allowDownload)
                {
                    changes.add(new PropertyChange<Collection>(this, "allowDownload", _allowDownload, collectionDescriptor.allowDownload, caller));
                    _allowDownload = collectionDescriptor.allowDownload;
                }
            }

            if (collectionDescriptor.horizontalNavigation != null)
            {
                // The descriptor value is unboxed and compared with the stored value; a change is
                // recorded only when the two differ.
                final boolean newIsHorizontalNavEnabled = collectionDescriptor.horizontalNavigation;
                if (newIsHorizontalNavEnabled != _isHorizontalNavigationEnabled)
                {
                    changes.add(new PropertyChange<Collection>(this, "horizontalNavigation", _isHorizontalNavigationEnabled, newIsHorizontalNavEnabled, caller));
                    _isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
                }
            }

            if (collectionDescriptor.readingPosition != null)
            {
                final ReadingPosition newValue = ReadingPosition.parse(collectionDescriptor.readingPosition);

                if (newValue != null && !newValue.equals(_readingPosition))
                {
                    changes.add(new PropertyChange<Collection>(this, "readingPosition", _readingPosition, newValue, caller));
                    _readingPosition = newValue;
                }
            }

            if (collectionDescriptor.layout != null)
            {
                // The factory returns an existing or new Layout for the descriptor; replaceLayout
                // moves the layout handlers and may drop the matrix.
                final Layout newLayout = _entityFactory.getOrCreateLayout(collectionDescriptor.layout);

                if (newLayout != null && !newLayout.equals(_layout))
                {
                    changes.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));
                    replaceLayout(newLayout);
                }
            }

            if (collectionDescriptor.links != null)
            {
                final Map<String, LinkDescriptor> links = collectionDescriptor.links;
                if (links.containsKey("findElement"))
                {
                    final String newValue = links.get("findElement").href;
                    if (!newValue.equals(_findElementHref))
                    {
                        changes.add(new PropertyChange<Collection>(this, "findElementHref", _findElementHref, newValue, caller));
                        _findElementHref = newValue;
                    }
                }

                if (links.containsKey("background"))
                {
                    final DynamicSizedImageHref newValue = new DynamicSizedImageHref(links.get("background"));
                    if (!newValue.equals(_backgroundHref))
                    {
                        changes.add(new PropertyChange<Collection>(this, "backgroundHref",
                                                                   _backgroundHref,
                                                                   newValue,
                                                                   caller));
                        _backgroundHref = newValue;
                    }
                }

                // When a descriptor carries both a layout and a layout link, the link is handled
                // second, so its layout wins whenever it is a different object from the current
                // one.
                if (links.containsKey("layout"))
                {
                    final LayoutDescriptor layoutDescriptor = _entityParser.linkToLayoutDescriptor(links.get("layout"));
                    final Layout newLayout = _entityFactory.getOrCreateLayout(layoutDescriptor);
                    if (newLayout != _layout)
                    {
                        changes.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));
                        replaceLayout(newLayout);
                    }
                }
            }

            // After the layout link: the chunk's elements are matched against the layout's card templates.
            if (collectionDescriptor.elements != null)
            {
                _chunks.createPagedChunk(collectionDescriptor.elements);
            }

            // Any recorded change marks the object as not yet persisted and builds the matrix if
            // it is missing, for example when the first usable layout has just arrived.
            if (!changes.isEmpty())
            {
                _persisted.set(false);
                if (_matrix == null)
                {
                    initializeMatrix();
                }
            }

            // The change list is returned even when the signal is suppressed, so a caller that
            // suppresses it can dispatch it itself.
            if (!suppressChangeSignal_)
            {
                _changedSignal.dispatch(changes);
            }
        }
        finally
        {
            _writeLock.unlock();
        }

        return changes;
    }

    /**
     * Swaps the layout: the layout handlers move to the new layout, and a layout with another id
     * drops the matrix so that it is rebuilt for the new row width. Called under the write lock.
     */
    private void replaceLayout(final Layout newLayout)
    {
        // A layout still held as its stored id only has no signals and no handlers yet.
        if (_layout != null && _layout.getChangedSignal() != null)
        {
            _layout.getChangedSignal().remove(_layoutChangeHandler);
            _layout.getInvalidateSignal().remove(_layoutInvalidateHandler);
        }
        // For example, replacing layout "L1" with another object whose id is also "L1" keeps the
        // matrix, while "L2" or a null layout drops it.
        if (_layout == null || newLayout == null || !newLayout.getId().equals(_layout.getId()))
        {
            _matrix = null;
        }
        _layout = newLayout;
        _hasLoadedLayout.set(true);
        if (newLayout != null)
        {
            newLayout.getChangedSignal().add(_layoutChangeHandler);
            newLayout.getInvalidateSignal().add(_layoutInvalidateHandler);
        }
    }

    @Override
    public EntityRefreshOperation refresh()
    {
        // Under the refresh monitor, a running CollectionRefreshOperation is returned instead of
        // starting a second one; any other kind of running operation does not prevent a new
        // refresh from starting.
        synchronized (_refreshLock)
        {
            final Operation op = getCurrentStateChangingOperation();
            if (op instanceof CollectionRefreshOperation)
            {
                return (CollectionRefreshOperation)op;
            }
            else
            {
                final Operation collectionRefreshOp;

                // Search collections are refreshed with the search operation; either kind is
                // returned cast to EntityRefreshOperation.
                if (this.isSearch())
                {
                    collectionRefreshOp = _operationFactory.createSearchRefreshOperation(this);
                }
                else
                {
                    collectionRefreshOp = _operationFactory.createCollectionRefreshOperation(this);
                }

                try
                {
                    collectionRefreshOp.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }

                return (EntityRefreshOperation)collectionRefreshOp;
            }
        }
    }

    public ISignalingPagedChunk getLeadingChunk()
    {
        // Returns null when there is no chunk list or the list has no leading chunk.
        return null != getChunks() ? getChunks().getLeadingChunk() : null;
    }

    public void initializeMatrix()
    {
        // The read lock is taken before the matrix monitor, the same order as in updateWith and getMatrix.
        _readLock.lock();
        try
        {
            synchronized (_matrixLock)
            {
                // The null check is repeated under the monitor, so when two threads arrive
                // together only the first builds the matrix and the second sees it already set.
                if (_matrix == null)
                {
                    final ISignalingPagedChunk leadingChunk = getLeadingChunk();

                    // Only build the matrix once the chunk and the layout are ready
                    if (leadingChunk != null &&
                        this.getLayout() != null)
                    {
                        // The matrix width is the layout's cellsPerRow; for example, a layout with
                        // 3 cells per row gives a matrix 3 cards wide.
                        _matrix = new CardMatrix(this.getLayout().getCellsPerRow());

                        final LinkedList<CollectionElement> elements = leadingChunk.getElements();
                        if (elements != null)
                        {
                            // Elements already in the leading chunk are replayed as if appended at
                            // the back, so they are filtered and placed like later arrivals.
                            final ChunkElementsAddedData addedData =
                                    new ChunkElementsAddedData(leadingChunk, elements, ChunkElementsAddedData.LocationAdded.BACK);
                            loadCardsIntoMatrix(addedData);
                        }

                        // Tell listeners that we finally might have a matrix for them here!
                        _changedSignal.dispatch(PropertyChange.createList(this, "cardMatrix", null, _matrix));
                    }

                    // Runs whether or not the matrix was built, so the handlers are attached as
                    // soon as a leading chunk exists and later arrivals can build the matrix.
                    createElementAddedSignal();
                }
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream json_) throws EntityDeliveryServiceParserException
    {
        // The parser turns the JSON into a CollectionDescriptor, which updateWith accepts.
        return _entityParser.parseCollection(json_);
    }

    /**
     * Starts loading more elements into the given chunk, or returns the load that is already running.
     */
    public CollectionLoadMoreElementsOperation loadMoreElements(final ISignalingPagedChunk chunk,
                                                                final ISignalingPagedChunk.LoadMoreOption option)
    {
        // A running CollectionLoadMoreElementsOperation is returned instead of starting another
        // one; if the factory returns null, null is returned and nothing starts.
        final Operation op = getCurrentStateChangingOperation();
        if (op instanceof CollectionLoadMoreElementsOperation)
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
            return (CollectionLoadMoreElementsOperation)op;
        }
        else
        {
            final Operation loadMoreElementsOp =
                _operationFactory.createCollectionLoadMoreElementsOperation(chunk, option);

            if (loadMoreElementsOp != null)
            {
                try
                {
                    loadMoreElementsOp.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.CHUNKS, e, "Unexpected DoubleStartException");
                }
            }

            return (CollectionLoadMoreElementsOperation)loadMoreElementsOp;
        }
    }

    /**
     * Called when the chunk list reports a merge; only a merge whose result is now the leading
     * chunk moves the handler, and other merges are ignored.
     */
    private void updateElementsAddedSignalToNewChunk(final PropertyChange<IChunkList> change)
    {
        // Without a matrix (no handler yet, e.g. paging while pinning) there is no handler to move.
        if (_elementsAddedHandler == null)
        {
            return;
        }
        synchronized (_elementsAddedHandler)
        {
            final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
            final ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();
            final ISignalingPagedChunk leadingChunk = getLeadingChunk();

            DpsLog.d(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - oldChunk:%s, newChunk:%s, leadingChunk:%s",
                     oldChunk, newChunk, leadingChunk);
            if (newChunk == leadingChunk)
            {
                // The handler is added to the new chunk before it is removed from the old one, and
                // all of the new chunk's elements are replayed as FRONT so loadCardsIntoMatrix
                // clears the matrix and lays it out again.
                newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                oldChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
                final ChunkElementsAddedData addedData = new ChunkElementsAddedData(newChunk,
                                                                                    newChunk.getElements(), // Add them all since the entire matrix will be cleared.
                                                                                    ChunkElementsAddedData.LocationAdded.FRONT);
                loadCardsIntoMatrix(addedData);
            }
        }

    }

    /**
     * Only events from the current leading chunk are handled. A FRONT event clears the matrix and
     * lays out every element of the chunk, while a BACK event lays out just the added ones; the
     * filtered cards are placed by LayoutAlgorithm and the object is persisted in the background.
     */
    private void loadCardsIntoMatrix(final ChunkElementsAddedData addedData)
    {
        if (_matrix == null)
        {
            initializeMatrix();
        }
        // The matrix is created on demand here, so a handler firing before initialization still
        // has a matrix to lock; if the chunk or layout is still missing, initializeMatrix leaves
        // it null and nothing is loaded until it is built.
        final CardMatrix matrix = _matrix;
        if (matrix == null)
        {
            return;
        }
        // The read lock is taken before the matrix monitor, as in initializeMatrix, since
        // getLeadingChunk below takes it too.
        _readLock.lock();
        try
        {
            synchronized (matrix)
            {
                // The top chunk was set/updated or more elements were added to the top chunk
                if (addedData.chunk == this.getLeadingChunk())
                {
                    final List<CollectionElement> elements;

                    final List<CollectionElement> chunkElements = addedData.chunk.getElements();
                    // For example, with 20 elements in the chunk and 12 cards in the matrix, a
                    // BACK event adding 8 elements lays out those 8; with 12 or fewer elements the
                    // event is skipped.
                    if (chunkElements.size() <= matrix.getCount())
                    {
                        DpsLog.w(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - Doing nothing. Chunk element count must be greater than the matrix card count. \"%s\"", this.getName());
                    }
                    else
                    {
                        if (addedData.locationAdded.equals(ChunkElementsAddedData.LocationAdded.FRONT))
                        {
                            // Clear the matrix completely in order to handle the merging of a new chunk correctly.
                            matrix.clear();
                            elements = addedData.chunk.getElements();
                        }
                        else
                        {
                            // Elements were appended, so only the new ones are added.
                            elements = addedData.elementsAdded;
                        }

                        final List<Card> cards = new ArrayList<Card>();
                        for (CollectionElement element : elements)
                        {
                            boolean showCard = true;
                            final ContentElement<?> contentElement = element.getContentElement();

                            // Use the layout of the element's own collection.
                            final Collection parentCollection = element.getCollection();
                            final Layout layout = (parentCollection != null) ? parentCollection.getLayout() : null;

                            final CardTemplate cardTemplate = element.getCardTemplate();

                            // Articles are shown unless marked hideFromBrowsePage, and search
                            // collections show them even then; the card template check below
                            // applies only to other element types.
                            if (contentElement instanceof Article)
                            {
                                // We need to show search results regardless the value of 'hideFromBrowsePage'
                                showCard = isSearch() || ((Article)contentElement).hideFromBrowsePage() == false;
                            }
                            else if (cardTemplate == null || layout == null || !layout.hasTemplate(cardTemplate))
                            {
                                showCard = false;
                                DpsLog.e(DpsLogCategory.BROWSE_VIEW,
                                        "Hiding item from BrowseView because of content problems: %s",
                                        contentElement);
                            }

                            if (showCard)
                            {
                                cards.add(new Card(element));
                            }
                        }

                        DpsLog.d(DpsLogCategory.CHUNKS, "Added %d elements to the cards list for \"%s\".", cards.size(), this.getName());

                        // When every element is filtered out, the matrix and persisted state are
                        // left as they are.
                        if (cards.size() > 0)
                        {
                            LayoutAlgorithm.apply(matrix, cards, null);
                            // The stored matrix is now dirty
                            _persisted.set(false);
                            // Save in the background.
                            backgroundPersist();
                        }
                    }
                }
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Starts loading elements of the given collection up to the given target,
     * or returns the load that is already running.
     *
     * @param ref The collection to load
     * @param loadAt The target to load up to
     * @return The operation that represents this action
     */
    public CollectionLoadElementsOperation loadAtAsync(final Collection ref,
                                                       final LoadAtTarget loadAt)
    {
        // Loads the elements of the given collection, but only the current operation of this
        // collection is checked for reuse; a null operation from the factory is returned as null.
        final Operation op = getCurrentStateChangingOperation();
        if (op instanceof CollectionLoadElementsOperation)
        {
            DpsLog.d(DpsLogCategory.MODEL, "getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
            return (CollectionLoadElementsOperation)op;
        }
        else
        {
            final Operation loadElementsOp = _operationFactory.createCollectionLoadElementsOperation(ref, loadAt);
            if (loadElementsOp != null)
            {
                try
                {
                    loadElementsOp.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            return (CollectionLoadElementsOperation)loadElementsOp;
        }
    }

    /**
     * Loads elements up to the given target on the calling thread.
     *
     * @param loadAt The target to load up to
     */
    public void loadAtSync(final LoadAtTarget loadAt)
        throws Throwable
    {
        // Runs on the calling thread, and anything the chunk list throws reaches the caller.
        getChunks().loadAt(loadAt);
    }

    /**
     * Replaces the chunks with a new chunk holding the given sideloaded elements.
     */
    public void setSideloadedCollectionElements(final List<CollectionElement> elements)
    {
        // A new chunk list replaces the current one, so any elements already loaded in it are no
        // longer reachable through getChunks.
        _chunks = _entityFactory.createCollectionChunks(this);
        _chunks.createPagedChunk(elements);

    }

    public IChunkList getChunks()
    {
        // The read lock is taken before the monitor; the list is created on first use, so callers
        // that run before postConstruct still get one.
        _readLock.lock();
        try
        {
            synchronized (_chunksLock)
            {
                if (_chunks == null)
                {
                    _chunks = _entityFactory.createCollectionChunks(this);
                }
                return _chunks;
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public CardMatrix getMatrix()
    {
        _readLock.lock();
        try
        {
            // Builds the matrix on demand, so the result is null until both a leading chunk and a
            // layout exist.
            if (_matrix == null)
            {
                initializeMatrix();
            }

            return _matrix;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public OpenTo getOpenTo()
    {
        _readLock.lock();
        try
        {
            return _openTo;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isPinnable()
    {
        _readLock.lock();
        try
        {
            // A null allowDownload counts as not pinnable.
            return (_allowDownload != null) && _allowDownload;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isHorizontalNavigationEnabled()
    {
        _readLock.lock();
        try
        {
            return _isHorizontalNavigationEnabled;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public ReadingPosition getReadingPosition()
    {
        _readLock.lock();
        try
        {
            return _readingPosition;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getFindElementHref()
    {
        _readLock.lock();
        try
        {
            return _findElementHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * This is a dynamically sized background href
     */
    public DynamicSizedImageHref getDynamicBackgroundHref()
    {
        _readLock.lock();
        try
        {
            return _backgroundHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getBackgroundHref()
    {
        _readLock.lock();
        try
        {
            if (_backgroundHref == null)
            {
                return null;
            }
            // Returns the default href of the dynamic background, or null when there is none.
            return _backgroundHref.getDefaultHref();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public Layout getLayout()
    {
        // Load the Layout lazily from the database on first access
        // The monitor stops a second caller from returning the id-only layout while the first is
        // still loading it.
        synchronized (_hasLoadedLayout)
        {
            // getAndSet makes only the first caller load the layout. The flag stays set when the
            // layout is null or the query fails, so a failed load is logged and not retried, and
            // the id-only Layout stays in _layout.
            if (!_hasLoadedLayout.getAndSet(true))
            {
                if (_layout != null)
                {
                    try
                    {
                        synchronized (Layout.DATABASE_LOCK)
                        {
                            _layout = Layout.getDao().queryForId(_layout.getId());
                        }

                        // Handlers are attached here and, for a layout set from a descriptor, in
                        // replaceLayout.
                        _layout.getChangedSignal().add(_layoutChangeHandler);
                        _layout.getInvalidateSignal().add(_layoutInvalidateHandler);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                    }
                }
            }

        }
        _readLock.lock();
        try
        {
            return _layout;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isIssue()
    {
        _readLock.lock();
        try
        {
            return (_isIssue == null) ? false : _isIssue;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Only a change to cellsPerRow drops the matrix, so the next getMatrix rebuilds it at the new
     * width; other layout property changes leave it in place.
     */
    private Signal.Handler<List<PropertyChange<Layout>>> _layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<Layout>> data)
        {
            for (PropertyChange<Layout> pc : data)
            {
                if ("cellsPerRow".equals(pc.getPropertyName()))
                {
                    _matrix = null;
                }
            }
        }
    };

    /**
     * Any invalidation of the layout drops the matrix, so it is rebuilt on next use.
     */
    private Signal.Handler<Void> _layoutInvalidateHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(final Void data)
        {
            _matrix = null;
        }
    };



    /**
     * Whether every card template of the layout has a distilled form for the matrix on this screen.
     */
    public boolean isDistilled(final Context context_)
    {
        if (this.isShell())
        {
            return false;
        }

        // Reads the field directly and does not build the matrix, so a collection whose matrix was
        // never built or was dropped reports false.
        if (_matrix == null)
        {
            return false;
        }

        final Layout layout = getLayout();
        if (layout == null || layout.isShell())
        {
            return false;
        }

        // Every card template must report a distilled form for the current matrix and the usable
        // screen size; a layout with no templates gives true.
        for (final LayoutCardTemplate layoutTemplate : layout.getCardTemplates())
        {
            final CardTemplate cardTemplate = layoutTemplate.getCardTemplate();
            if (!cardTemplate.hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(context_)))
            {
                return false;
            }
        }

        return true;
    }

    public boolean isSearch()
    {
        return _isSearch;
    }

    public String getSearchKeyword()
    {
        return _searchKeyword;
    }

    public HashMap<String,String> getRestrictedContentMetadataMap()
    {
        return _restrictedContentMetadataMap;
    }

    @Override
    protected Dao<Collection, String> getInternalDao() throws SQLException
    {
        return Collection.getDao();
    }

    @Override
    protected Object getDatabaseLock()
    {
        return Collection.DATABASE_LOCK;
    }

    /**
     * Increases the open count and returns the new value.
     */
    public int incrementViewCount()
    {
        // The count is a stored column, but raising it does not mark the object as unpersisted.
        _writeLock.lock();
        try
        {
            _openCount++;
        }
        finally
        {
            _writeLock.unlock();
        }


        return _openCount;
    }

    /**
     * Call this function to see if the Collection already has the desired FilteredCollection.
     */
    public boolean hasFilteredCollection(final String hash)
    {
        _readLock.lock();
        try
        {
            // A null hash maps to "NO_HASH", the same key getOrCreateFilteredCollection uses for
            // data without a visibility hash.
            return _filteredCollections.containsKey(hash == null ? "NO_HASH" : hash);
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Tries to get a FilteredCollection by its filteredCollectionId.
     */
    public FilteredCollection getOrCreateFilteredCollection(final String id)
    {
        FilteredCollection ret = null;

        // The lock is taken before the null check and released separately in each branch, so a
        // null id returns null without touching the database.
        _readLock.lock();

        if (id != null)
        {
            FilteredCollectionData data = null;
            try
            {
                synchronized (FilteredCollectionData.DATABASE_LOCK)
                {
                    try
                    {
                        // A SQLException is logged and leaves data null, as does an id with no
                        // row, since ORMLite's queryForId returns null then; either way the
                        // NO_HASH filtered collection is returned or created.
                        data = FilteredCollectionData.getDao().queryForId(id);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load FilteredCollectionData from database");
                    }
                }
                ret = getOrCreateFilteredCollection(data);
            }
            finally
            {
                _readLock.unlock();
            }
        }
        else
        {
            //
            // release it.
            _readLock.unlock();
        }

        return ret;
    }

    public FilteredCollection getOrCreateFilteredCollection(final CollectionDescriptor desc)
    {
        FilteredCollection ret = null;
        _readLock.lock();

        try
        {
            // A null descriptor returns null; otherwise the factory finds or creates the
            // FilteredCollectionData before it is looked up here.
            if (desc != null)
            {
                //
                // Write it out if it doesn't exist.
                final FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(desc);
                ret = getOrCreateFilteredCollection(data);
            }
        }
        finally
        {
            _readLock.unlock();
        }

        return ret;
    }

    /**
     * Tries to get a FilteredCollection by its FilteredCollectionData ref.
     */
    public FilteredCollection getOrCreateFilteredCollection(final FilteredCollectionData data)
    {
        _readLock.lock();
        try
        {
            // Several readers can hold the read lock at once, so the map is also synchronized to
            // keep check-then-put atomic. For example, two calls with data whose hash is "h1"
            // return the same FilteredCollection, and null data shares the "NO_HASH" entry.
            synchronized (_filteredCollections)
            {
                final String visibilityHashKey;

                if (data != null && data.getVisibilityHash() != null)
                {
                    visibilityHashKey = data.getVisibilityHash();
                }
                else
                {
                    visibilityHashKey = "NO_HASH";
                }

                FilteredCollection filteredCollection = _filteredCollections.get(visibilityHashKey);

                if (filteredCollection == null)
                {
                    final FilteredCollection newFilteredCollection = _entityFactory.createFilteredCollection(this, data);
                    _filteredCollections.put(visibilityHashKey, newFilteredCollection);

                    return newFilteredCollection;
                }
                else
                {
                    return filteredCollection;
                }
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Only save it if it isn't a search collection
     *
     * @throws java.sql.SQLException
     */
    @Override
    public void persist() throws SQLException
    {
        // Search collections are never written to the table; persist does nothing for them.
        if (!_isSearch)
        {
            super.persist();
        }
    }

    public Entitlement getEntitlement()
    {
        final Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds(), true);

        // Returns null when no existing entitlement is found for the product ids or the one found
        // is not an entitlement.
        if (entitlement == null || !entitlement.isEntitlement())
        {
            return null;
        }
        else
        {
            return entitlement;
        }
    }
}
