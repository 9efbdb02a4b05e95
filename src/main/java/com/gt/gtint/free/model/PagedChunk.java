/*
 * Models one page-sized chunk of a paged collection: an ordered list of CollectionElements, plus
 * the next and previous page links. It is stored through an ORMLite DAO and can fetch neighbouring
 * pages over HTTP. Fetched descriptors go through consumeDescriptor, which creates and persists
 * elements, updates the links and asks the owning chunk list to merge. handleUpdate then forwards
 * the result to that list and raises the elements-added signal. Static services must be injected
 * before construction. Instances loaded from the database need postConstruct to resolve their
 * chunk list before any update. _elementsLock guards the element lists, and the read/write lock
 * guards the id, the page links and operation registration.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.BannerDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.ContentDescriptor;
import com.gt.gtint.free.model.vo.DynamicBannerDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ExceptionUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement>
{

    @Inject
    static ExceptionUtils _exceptionUtils;
    @Inject
    static PersistenceManager _persistenceManager;
    @Inject
    static HttpUtils _httpUtils;
    @Inject
    static EntityDeliveryServiceParser _entityParser;
    @Inject
    static SettingsService _settingsService;
    @Inject
    static SignalFactory _signalFactory;
    /**
     * Lazily created by getDao and shared by every instance.
     */
    static Dao<PagedChunk, String> _dao = null;
    /**
     * Serializes createOrUpdate and delete calls on the chunk DAO across all instances.
     */
    public static final Object DATABASE_LOCK = new Object();
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    BackgroundExecutor _executor;
    /**
     * The database generates this id. It is also the chunkId used to query this chunk's elements
     * and to create new ones.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;
    /**
     * Delivery path of the following page, or null when there is none. A null value in both link
     * fields makes isComplete return true.
     */
    @DatabaseField(columnName = "nextPage")
    private String _nextPage;
    @DatabaseField(columnName = "pageSize")
    private int _pageSize;
    @DatabaseField(columnName = "prevPage")
    private String _prevPage;
    /**
     * Integer.MAX_VALUE when the descriptor gave no total item count.
     */
    @DatabaseField(columnName = "totalSize")
    private int _totalSize;

    /**
     * Guards _id, the page links, persist/unpersist and operation registration. The element lists
     * use _elementsLock instead.
     */
    protected final ReentrantReadWriteLock _lock;
    protected final Lock _readLock;
    protected final Lock _writeLock;

    protected final Object _elementsLock;
    private boolean _hasPostConstructed;
    /**
     * False means there are changes still to write. The setters and init clear it, and persist
     * sets it before writing.
     */
    protected final AtomicBoolean _persisted;
    /**
     * Once true, persist never writes this chunk. It is set by unpersist, or at construction when
     * the caller passes persisted as false.
     */
    protected final AtomicBoolean _unpersisted;

    private final AtomicBoolean _haveLoadedCurrentStateChangingOperation;
    private boolean _isComplete;

    /**
     * Kept in index order. It is lazily loaded from the database unless _hasLoadedElements is
     * already true.
     */
    private final LinkedList<CollectionElement> _elements;
    private final AtomicBoolean _hasLoadedElements;
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;

    /**
     * Subset of _elements whose isViewable is true. It is rebuilt by updateViewableElementsList.
     */
    private final LinkedList<CollectionElement> _viewableElements;
    private AtomicBoolean _hasLoadedViewableElements;

    private final OperationOwnerDelegate _operationOwnerDelegate;
    /**
     * Receives handleUpdate and merge requests. On instances built by the no-argument constructor
     * it stays null until postConstruct copies it from the collection.
     */
    private IChunkList _chunks;
    @DatabaseField(columnName = "collectionId", foreign = true)
    private Collection _collection;

    /**
     * Builds the DAO from the injected persistence manager on first use, so static injection must
     * already have happened.
     */
    public static Dao<PagedChunk, String> getDao() throws SQLException
    {
        if(_dao == null)
        {
            _dao = _persistenceManager.createDao(PagedChunk.class);
        }
        return _dao;
    }

    /**
     * The injection adapter's get builds instances through this constructor. Elements are left
     * unloaded, so the first getElements call queries the database by collection and id.
     */
    public PagedChunk()
    {
        // Initialize Locks
        _lock = new ReentrantReadWriteLock();
        _readLock = _lock.readLock();
        _writeLock = _lock.writeLock();

        _elementsLock = new Object();
        _hasPostConstructed = false;

        _persisted = new AtomicBoolean(false);
        _unpersisted = new AtomicBoolean(false);

        // Initialize Operation Support
        _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

        // Initialize fields
        _isComplete = false;

        // Initialize Signals
        _elements = new LinkedList<>();
        _hasLoadedElements = new AtomicBoolean(false);
        // Uses the static signal factory, which is null until static injection has run.
        _elementsAddedSignal = _signalFactory.createSignal();
        _viewableElements = new LinkedList<>();
        _hasLoadedViewableElements = new AtomicBoolean(false);

        // Initialize operation owner tracking
        _operationOwnerDelegate = new OperationOwnerDelegate(null);

        // This chunk was loaded from persistance, therefore it is already persisted
        _persisted.set(true);
    }

    /**
     * chunks must be non-null because its collection is read straight away. The element list is
     * marked loaded, so getElements never queries the database for this instance.
     */
    public PagedChunk(CollectionChunks chunks, boolean persisted)
    {
        // Initialize Locks
        _lock = new ReentrantReadWriteLock();
        _readLock = _lock.readLock();
        _writeLock = _lock.writeLock();

        _elementsLock = new Object();
        _hasPostConstructed = false;

        _persisted = new AtomicBoolean(false);
        _unpersisted = new AtomicBoolean(false);

        // Initialize Operation Support
        _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
        // When this is constructed by the app were going to say weve already
        // loaded the current state changer. We do this cause we know for sure
        // theres no modifying operations

        // Initialize fields
        _isComplete = false;

        // Initialize Signals
        _elements = new LinkedList<>();
        _hasLoadedElements = new AtomicBoolean(false);
        _elementsAddedSignal = _signalFactory.createSignal();
        _viewableElements = new LinkedList<>();
        _hasLoadedViewableElements = new AtomicBoolean(false);

        // Initialize operation owner tracking
        _operationOwnerDelegate = new OperationOwnerDelegate(null);

        // So we know the initial state of the CurrentStateChangingChunk
        _haveLoadedCurrentStateChangingOperation.set(true);

        _chunks = chunks;
        _collection = chunks.getCollection();

        // Inverted: passing persisted as false sets _unpersisted, which stops persist from ever
        // writing this chunk.
        _unpersisted.set(!persisted);
        _hasLoadedElements.set(true);
    }

    /**
     * Converts the descriptor's elements with the INIT option and hands the result to the chunk
     * list without dispatching a signal. Then it records the sizes: for example, with 20
     * descriptor entries and no total, totalSize becomes Integer.MAX_VALUE and pageSize becomes
     * 20.
     */
    public void init(ElementsDescriptor elementsDesc)
    {
        PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, LoadMoreOption.INIT);
        handleUpdate(chunkUpdater);

        if(elementsDesc.totalNumberOfItems != null)
        {
            _totalSize = elementsDesc.totalNumberOfItems;
        }
        else
        {
            _totalSize = Integer.MAX_VALUE;
        }
        // Counts every descriptor entry, including any that consumeDescriptor skipped for lacking
        // a card template.
        _pageSize = elementsDesc.elements.size();

        // The sizes are set after consumeDescriptor's own persist call, so clearing the flag
        // leaves them for a later persist to write.
        _persisted.set(false);
    }

    /**
     * Replaces the elements with the given list and marks it loaded. It makes no database write
     * and raises no signal; the total and page sizes both become the list's length.
     */
    public void init(List<CollectionElement> elements)
    {
        synchronized(_elementsLock)
        {
            _hasLoadedElements.set(true);
            _elements.clear();
            _elements.addAll(elements);
        }
        _totalSize = _elements.size();
        _pageSize = _totalSize;
        _persisted.set(false);
    }

    /**
     * Reads of the id and page links take the read lock, so they never see a half-done setter.
     */
    @Override
    public int getId()
    {
        _readLock.lock();
        try
        {
            return _id;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public String getPrevPage()
    {
        _readLock.lock();
        try
        {
            return _prevPage;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Marks the chunk dirty, so that the next persist writes the new link.
     */
    public void setPrevPage(String prevPage)
    {
        _writeLock.lock();
        try
        {
            _prevPage = prevPage;
            _persisted.set(false);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    @Override
    public String getNextPage()
    {
        _readLock.lock();
        try
        {
            return _nextPage;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void setNextPage(String nextPage)
    {
        _writeLock.lock();
        try
        {
            _nextPage = nextPage;
            _persisted.set(false);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * For database-loaded instances this resolves the owning chunk list from the collection. An
     * existing _chunks is kept.
     */
    @Override
    public void postConstruct()
    {
        _hasPostConstructed = true;
        if((_chunks == null) && (_collection != null))
        {
            _chunks = _collection.getChunks();
        }
    }

    @Override
    public boolean shouldPostConstruct()
    {
        return !_hasPostConstructed;
    }

    /**
     * Writes only chunks of non-search collections. getAndSet claims the write, so a second call
     * with no changes in between returns without writing.
     */
    @Override
    public void persist() throws SQLException
    {
        if((_collection != null) && !_collection.isSearch())
        {
            _readLock.lock();
            try
            {
                // For example, after setNextPage the flag is false: the first persist writes and
                // leaves it true, and an immediate second call skips the write.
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
                        // Restores the dirty flag, so that a later persist retries the write.
                        _persisted.set(false);
                        throw e;
                    }
                }
            }
            finally
            {
                _readLock.unlock();
            }
        }
    }

    /**
     * Deletes the row at most once. Setting _persisted afterwards, together with _unpersisted,
     * stops any later persist from recreating it.
     */
    public void unpersist() throws SQLException
    {
        if((_collection != null) && !_collection.isSearch())
        {
            _writeLock.lock();
            try
            {
                if(!_unpersisted.getAndSet(true))
                {
                    synchronized(DATABASE_LOCK)
                    {
                        getDao().delete(this);
                    }
                    _persisted.set(true);
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
    }

    /**
     * Returns the live list, not a copy; consumeDescriptor inserts into it directly. The loaded
     * flag is set before querying, so a failed query is only logged, is not retried, and leaves
     * the list as it was.
     */
    @Override
    public LinkedList<CollectionElement> getElements()
    {
        synchronized(_elementsLock)
        {
            if(!_hasLoadedElements.getAndSet(true))
            {
                // Lock order here is _elementsLock, then CollectionElement.DATABASE_LOCK.
                synchronized(CollectionElement.DATABASE_LOCK)
                {
                    try
                    {
                        // Selects this chunk's elements by collection and chunk id, sorted
                        // ascending by index, so that list position matches each element's index.
                        List<CollectionElement> elements = CollectionElement.getDao()
                            .queryBuilder()
                            .orderBy("index", true)
                            .where()
                            .eq("collectionId", _collection)
                            .and()
                            .eq("chunkId", _id)
                            .query();
                        _elements.clear();
                        _elements.addAll(elements);
                    }
                    catch(SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionElements for Collection: "
                            + _collection);
                    }
                }
            }
        }
        return _elements;
    }

    /**
     * Copies the list under _elementsLock, giving callers a snapshot that later inserts do not
     * change.
     */
    @Override
    public List<CollectionElement> getElementsClone()
    {
        synchronized(_elementsLock)
        {
            LinkedList<CollectionElement> elements = getElements();
            return new ArrayList<>(elements);
        }
    }

    /**
     * Builds the viewable list on the first call only; consumeDescriptor rebuilds it later when
     * elements are added.
     */
    @Override
    public LinkedList<CollectionElement> getViewableElements()
    {
        synchronized(_elementsLock)
        {
            if(!_hasLoadedViewableElements.getAndSet(true))
            {
                updateViewableElementsList();
            }
        }
        return _viewableElements;
    }

    /**
     * Rebuilds from scratch, loading the elements first if they were not loaded yet.
     */
    void updateViewableElementsList()
    {
        synchronized(_elementsLock)
        {
            _viewableElements.clear();
            for(CollectionElement ce : getElements())
            {
                if(ce.isViewable())
                {
                    _viewableElements.add(ce);
                }
            }
        }
    }

    @Override
    public int currentSize()
    {
        return getElements().size();
    }

    @Override
    public int currentViewableSize()
    {
        return getViewableElements().size();
    }

    @Override
    public int totalSize()
    {
        return _totalSize;
    }

    @Override
    public int pageSize()
    {
        return _pageSize;
    }

    @Override
    public boolean isEmpty()
    {
        return getElements().isEmpty();
    }

    @Override
    public CollectionElement getViewableElement(int index)
    {
        return getViewableElements().get(index);
    }

    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal()
    {
        return _elementsAddedSignal;
    }

    @Override
    public Iterator<CollectionElement> iterator()
    {
        return getElements().iterator();
    }

    /**
     * Caches a true result: once both links have been seen as null, the method keeps returning
     * true.
     */
    @Override
    public boolean isComplete()
    {
        if(!_isComplete)
        {
            _isComplete = (getPrevPage() == null) && (getNextPage() == null);
        }
        return _isComplete;
    }

    /**
     * Fetches the page in the given direction and appends or prepends its elements. Callers must
     * hold the key registered with the operation delegate. NEXT follows the next link and any
     * other option follows the previous link; if that link is null, nothing happens.
     */
    @Override
    public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException
    {
        if(!validateKey(key))
        {
            throw new IllegalArgumentException(
                "You must have the modificationKey in order to modify this item");
        }

        String loadMore;
        if(option == LoadMoreOption.NEXT)
        {
            loadMore = getNextPage();
        }
        else
        {
            loadMore = getPrevPage();
        }

        if(loadMore != null)
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "Attempting to load more chunks in direction %s for collection \"%s\"",
                option, _collection == null ? null : _collection.getName());

            Request request = null;
            try
            {
                String mimeType;
                // Search collections request the search elements media type; all other collections
                // request the view elements type.
                if(_collection.isSearch())
                {
                    mimeType = VersionedEntityMimeTypes.SEARCH_ELEMENTS;
                }
                else
                {
                    mimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
                }

                request =
                    _httpUtils.addMimeType(_httpUtils.createRequestBuilder().url(
                        _settingsService.createDeliveryUrl(loadMore)).build(), mimeType);

                // Executes the call synchronously on the calling thread.
                Response response = _httpUtils.getHttpClient().newCall(request).execute();
                ResponseBody responseBody = response.body();
                try
                {
                    // A non-success status becomes a BAD_RESPONSE error that carries the request
                    // URL and the HTTP status code.
                    if(!response.isSuccessful())
                    {
                        throw new DistributionException(
                            ViewerExceptionCode.BAD_RESPONSE,
                            "There was a problem requesting a page from a paged collection",
                            null, request.url(), response.code());
                    }

                    // consumeDescriptor creates and persists the elements, then handleUpdate
                    // notifies the chunk list and dispatches the signal for this direction.
                    ElementsDescriptor elementsDesc =
                        _entityParser.parseElements(responseBody.byteStream());

                    PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, option);
                    handleUpdate(chunkUpdater);
                }
                finally
                {
                    // The body is closed on every path; errors while closing are ignored, so they
                    // cannot hide the original outcome.
                    try
                    {
                        if(responseBody != null)
                        {
                            responseBody.close();
                        }
                    }
                    catch(IOException ignored)
                    {
                    }
                }
            }
            catch(IOException e)
            {
                // Network and I/O failures are converted by the shared exception utility, not
                // wrapped here.
                throw _exceptionUtils.convertIOException(e);
            }
            catch(EntityDeliveryServiceParserException e)
            {
                // Parse failures are reported with a status of -1, because the HTTP call itself
                // succeeded.
                throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                    "EntityDeliveryServiceParserException when parsing a page from a paged collection",
                    e, request.url(), -1);
            }
        }
    }

    /**
     * Fetches the elements around a given element path and returns the parsed descriptor without
     * creating any entities. No media type is added, and a 404 response is reported as NOT_FOUND
     * while other failures are reported as BAD_RESPONSE.
     */
    public static ElementsDescriptor loadAt(final String elementPath) throws Throwable
    {
        Request request = null;
        try
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "Loading via FindElement around element \"%s\"", elementPath);

            request =
                _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(elementPath)).build();

            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            ResponseBody responseBody = response.body();
            try
            {
                if(response.isSuccessful())
                {
                    return _entityParser.parseElements(responseBody.byteStream());
                }
                else
                {
                    if(response.code() == 404)
                    {
                        throw new DistributionException(ViewerExceptionCode.NOT_FOUND,
                            "Http request failed", new IOException(), request == null ? null
                                : request.url(), response.code());
                    }
                    else
                    {
                        throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                            "Http request failed", new IOException(), request == null ? null
                                : request.url(), response.code());
                    }
                }
            }
            finally
            {
                try
                {
                    if(responseBody != null)
                    {
                        responseBody.close();
                    }
                }
                catch(IOException ignored)
                {
                }
            }
        }
        catch(IOException e)
        {
            throw _exceptionUtils.convertIOException(e);
        }
        catch(EntityDeliveryServiceParserException e)
        {
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                "EntityDeliveryServiceParserException when parsing a page from a paged collection",
                e, request.url(), -1);
        }
    }

    /**
     * Turns descriptor entries into CollectionElements and places them according to option. It
     * updates the page links, asks the chunk list to merge, persists, and records the added
     * elements on the returned updater. If no entry qualifies, the updater's elementsAdded stays
     * unset, so handleUpdate dispatches nothing.
     */
    private PagedChunkUpdater consumeDescriptor(ElementsDescriptor elementsDesc, LoadMoreOption option)
    {
        DpsLog.d(DpsLogCategory.CHUNKS,
            "Consuming elements descriptor containing %d elements and using option %s",
            elementsDesc.elements.size(), option);

        PagedChunkUpdater chunkUpdater = new PagedChunkUpdater(this, option);
        LinkedList<CollectionElement> collectionElementsAdded = new LinkedList<>();
        List<ContentElement> pagedElementsAdded = new ArrayList<>();
        Map<ContentElement, ContentDescriptor> elementsAddedMap =
            new HashMap<>();

        // Only article, collection, banner and dynamic banner descriptors produce an element; any
        // other subtype is skipped.
        for(ContentDescriptor descriptor : elementsDesc.elements)
        {
            ContentElement elementToAdd = null;

            if(descriptor instanceof ArticleDescriptor)
            {
                elementToAdd =
                    _entityFactory.getOrCreateArticle((ArticleDescriptor) descriptor);
            }
            else if(descriptor instanceof CollectionDescriptor)
            {
                elementToAdd =
                    _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) descriptor);
            }
            else if(descriptor instanceof BannerDescriptor)
            {
                elementToAdd = _entityFactory.getOrCreateBanner((BannerDescriptor) descriptor);
            }
            else if(descriptor instanceof DynamicBannerDescriptor)
            {
                elementToAdd =
                    _entityFactory.getOrCreateDynamicBanner((DynamicBannerDescriptor) descriptor);
            }

            // Entries without a cardTemplate link are dropped, because placement needs a card
            // template.
            if((elementToAdd != null) && (descriptor.links.get("cardTemplate") != null))
            {
                pagedElementsAdded.add(elementToAdd);
                elementsAddedMap.put(elementToAdd, descriptor);
            }
        }

        if(pagedElementsAdded.isEmpty())
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "No valid elements were found in the descriptor. Not adding anything.");
        }
        else
        {
            // Capture initial state
            CollectionElement firstElement = null;
            CollectionElement lastElement = null;
            // The first and last elements are captured before any shift or insert; afterwards
            // their indexes locate the new block.
            LinkedList<CollectionElement> elements = getElements();
            if((elements != null) && !elements.isEmpty())
            {
                firstElement = elements.getFirst();
                lastElement = elements.getLast();
            }

            int startIndex = 0;

            // shift existing elements
            if(LoadMoreOption.PREV == option)
            {
                // PREV prepends: for example, 3 new elements shift existing indexes 0..9 to 3..12,
                // and the new ones receive 0, 1 and 2.
                int offset = pagedElementsAdded.size();
                for(CollectionElement element : getElements())
                {
                    int index = element.getIndex();
                    element.setIndex(index + offset);
                }
                // The shifted indexes are written before the new elements are inserted.
                _databaseUtils.persistCollectionElementsInBatch(getElements());
            }
            else
            {
                // NEXT and INIT append: with 10 existing elements, 3 new ones receive indexes 10,
                // 11 and 12.
                startIndex = getElements().size();
            }

            // Build LUT of CardTemplates
            Map<String, CardTemplate> cardMap = new HashMap<>();
            // Maps each card template of the collection's layout by name, so each entry's link can
            // be resolved.
            for(LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates())
            {
                CardTemplate template = layoutTemplate.getCardTemplate();
                cardMap.put(template.getName(), template);
            }

            for(ContentElement element : pagedElementsAdded)
            {
                ContentDescriptor descriptor = elementsAddedMap.get(element);
                LinkDescriptor cardLink = descriptor.links.get("cardTemplate");
                // The link's entityName picks the template; a name that is missing from the layout
                // yields null, which is passed on unchanged.
                CardTemplate cardTemplate = cardMap.get(cardLink.otherData.get("entityName"));
                CollectionElement collectionElement =
                    _entityFactory.createCollectionElement(_collection, element, _id, startIndex,
                        descriptor.sortValue, cardTemplate);
                // Inserting at startIndex and then incrementing keeps the list position equal to
                // each element's index.
                getElements().add(startIndex, collectionElement);
                ++startIndex;
                collectionElementsAdded.add(collectionElement);
            }

            // The content entities are saved before the CollectionElements that refer to them.
            _databaseUtils.persistContentElementsInBatch(pagedElementsAdded);
            _databaseUtils.persistCollectionElementsInBatch(collectionElementsAdded);

            // INIT sets both links; each direction replaces only its own link, and a missing link
            // becomes null.
            if((LoadMoreOption.NEXT == option) || (LoadMoreOption.INIT == option))
            {
                LinkDescriptor next = null;
                if((elementsDesc.links != null) && elementsDesc.links.containsKey("next"))
                {
                    next = elementsDesc.links.get("next");
                }

                setNextPage(next == null ? null : next.href);
            }

            if((LoadMoreOption.PREV == option) || (LoadMoreOption.INIT == option))
            {
                LinkDescriptor prev = null;
                if((elementsDesc.links != null) && elementsDesc.links.containsKey("prev"))
                {
                    prev = elementsDesc.links.get("prev");
                }

                setPrevPage(prev == null ? null : prev.href);
            }

            // Attempt to merge this chunk.
            _chunks.mergeChunkIfOverlapped(chunkUpdater);

            // Need to persist changes
            try
            {
                // A failed write is logged only; the chunk then stays dirty for a later persist.
                persist();
            }
            catch(SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "persist chunk failed");
            }

            // Capture Added Elements
            List<CollectionElement> list;
            // The added block is sliced out of the live list using the indexes captured earlier;
            // with no prior elements, the whole list is treated as added.
            if(LoadMoreOption.PREV == option)
            {
                if(firstElement == null)
                {
                    list = elements;
                }
                else
                {
                    // After the prepend shift, the former first element's index equals the number
                    // added, for example 3, so the slice 0..3 holds the new elements.
                    list = elements.subList(0, firstElement.getIndex());
                }
            }
            else
            {
                if(lastElement == null)
                {
                    list = elements;
                }
                else
                {
                    // With the former last index at 9, the slice runs from 10 to the end, which is
                    // exactly the appended block.
                    list = elements.subList(lastElement.getIndex() + 1, elements.size());
                }
            }

            // The viewable list is rebuilt only when something was added; list is a view of the
            // live element list, not a copy.
            if(list.size() > 0)
            {
                updateViewableElementsList();
                // Set added elements in chunk updater
                chunkUpdater.elementsAdded = list;
            }
        }

        return chunkUpdater;
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation()
    {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    /**
     * Registration and completion take the write lock, so they never overlap with each other or
     * with persist.
     */
    @Override
    public void registerOperation(Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            _operationOwnerDelegate.registerOperation(operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            _operationOwnerDelegate.operationComplete(operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(ModificationKey key)
    {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Reports the in-memory element count without loading from the database.
     */
    @Override
    public String toString()
    {
        return "[" + getClass().getSimpleName() + ":" + hashCode()
            + ", collection="
            + (_collection == null ? null : _collection.getName())
            + ", id="
            + _id
            + ", size:" + _elements.size() + "]";
    }

    /**
     * Always forwards the update to the chunk list, so _chunks must be set by this point. The
     * signal is dispatched only for NEXT or PREV updates that actually added elements.
     */
    private void handleUpdate(PagedChunkUpdater updater)
    {
        // update collection
        _chunks.handleUpdate(updater);

        // update element signal
        if(LoadMoreOption.INIT != updater.loadOption)
        {
            if(updater.elementsAdded != null)
            {
                // PREV additions are reported at the FRONT of the chunk, and NEXT additions at the
                // BACK.
                ChunkElementsAddedData addedData =
                    new ChunkElementsAddedData(this, updater.elementsAdded,
                        updater.loadOption == LoadMoreOption.PREV
                            ? ChunkElementsAddedData.LocationAdded.FRONT
                            : ChunkElementsAddedData.LocationAdded.BACK);
                _elementsAddedSignal.dispatch(addedData);
            }
        }
    }
}
