/*
 * Models one article as an ORMLite-stored entity built from an ArticleDescriptor. The constructor
 * copies descriptor fields; updateWith merges later descriptors under the write lock and returns
 * the PropertyChange records it dispatches through _changedSignal; getters read under the read
 * lock. postConstruct registers the instance in the object cache and decodes the viewed-pages
 * BitSet that persist encodes into the collectionData column. The DAO is created lazily from the
 * statically injected PersistenceManager. refreshProductIds reuses a refresh that is already
 * running, and getSharedResources queries the database once per instance.
 */
package com.gt.gtint.free.model;

import android.util.Base64;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.ArticleSharedResource;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.download.RefreshProductIdsOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.PrimitiveUtils;
import com.gt.gtint.free.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The Article object holds general information about an article (e.g. layout, tiles, dimensions)
 * and is persisted through ORMLite.
 */
@DatabaseTable
public class Article extends DynamicContent<Article>
{
	/**
	 * Set by Article$$StaticInjection; getDao reads it the first time a DAO is needed, so static
	 * injection must happen before any database access.
	 */
	@Inject static PersistenceManager _persistenceManager;
	
	/* ORMLite Persistence Properties */
	static Dao<Article,String> _dao = null;
	/**
	 * One lock object shared by every Article, returned from getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	/**
	 * Filled by Article$$InjectAdapter.injectMembers; jsonToDescriptor fails with a
	 * NullPointerException if this instance was never injected.
	 */
	@Inject
	EntityDeliveryServiceParser _entityParser;
	
	/**
	 * Determines whether this Article is hidden from the browse page.
	 */
	@DatabaseField( columnName = "hideFromBrowsePage" )
	private boolean _hideFromBrowsePage = false;
	
	/**
	 * Stays -1 until a descriptor or a stored row supplies a page count.
	 */
	@DatabaseField(columnName="pages")
	private int _pages = -1;
	
	/**
	 * Describes the pages which are actually part of this article.
	 */
	private final List<Tile> _tiles = new ArrayList<Tile>();
	
	/**
	 * Determines whether this Article will be animated when swiping from page to page.
	 */
	@DatabaseField( columnName="smoothScrolling" )
	private boolean _isSmoothscrolling = false;
	
	/**
	 * Determines the layout of the content within this article.
	 */
	private LayoutType _layoutPolicy = null;
	
	/**
	 * Stored as a Java-serialized blob by ORMLite, so Dimension must stay Serializable and
	 * compatible with rows already written; the same holds for Version below.
	 */
	@DatabaseField( columnName="dimensions", dataType=DataType.SERIALIZABLE )
	private Dimension _dimensions = null;

    @DatabaseField( columnName="formatVersion", dataType=DataType.SERIALIZABLE )
    private Version _formatVersion = null;

	/* Base64 encoded, serialized BitSet of the viewed pages. It is written in persist() and
	 * read back in postConstruct().
	 */
	@DatabaseField( columnName="collectionData", dataType=DataType.LONG_STRING )
	private String _collectionData = "";
	
	/**
	 * The href used for getting the productIds.
	 */
	@DatabaseField( columnName="productIdsHref" )
	protected String _productIdsHref = null;
	
	/**
     * Determines whether the "initialView" should allow user to scroll or always display it at the fitScreen mode.
     */
	@DatabaseField( columnName="isFitToScreen" )
    protected boolean _isFitToScreen = true;
	
	/**
     * Value that if false, the folio is in an up to date schema 
     */
    protected boolean _isLegacyFolioFormat = false;
    
    /**
     * Guards starting a RefreshProductIdsOperation.
     */
	private final Object _refreshProductIdsLock = new Object();
	
	/**
	 * Not a database column, so an Article loaded from the database starts with false here until a
	 * descriptor or setArticleAndOverlaysXmlParsed changes it.
	 */
	private boolean _isArticleAndOverlaysXmlParsed = false;
	
	@DatabaseField( columnName="migrated" )
	protected boolean _isMigrated;
	
	@DatabaseField( columnName="articleText" )
	protected String _articleText;
	
	/**
	 * Not a column of its own; persist writes it into _collectionData and postConstruct restores
	 * it from there.
	 */
	private BitSet _pagesViewed = null;
	
	/**
	 * An AtomicBoolean that is still read under _readLock in isServedFromPhoneGap; it is set only
	 * in the descriptor constructor.
	 */
	private final AtomicBoolean _isServedFromPhoneGap = new AtomicBoolean(false);
	
	/**
	 * Default constructor
	 */
	Article()
	{
		// Used by Article$$InjectAdapter.get, which injects fields only after this returns.
		super();
	}
	
	/**
	 * Instantiates an Article slot with all given data defined in the associated descriptor.
	 * 
	 * @param articleDescriptor The annotated descriptor which will be used to populate this 
	 * 		Article object.
	 */
	public Article( ArticleDescriptor articleDescriptor )
	{
		super( articleDescriptor );
		
		// safeAssign turns the boxed descriptor values into primitives, so a missing value in the
		// descriptor does not cause an unboxing NullPointerException.
		_pages = PrimitiveUtils.safeAssign(articleDescriptor.pages);
		
		// When the descriptor carries no tiles, _tiles stays empty.
		if( articleDescriptor.tiles != null )
		{
			_tiles.clear();
			_tiles.addAll( articleDescriptor.tiles );
		}

		_layoutPolicy = articleDescriptor.layoutPolicy;
		_isSmoothscrolling = PrimitiveUtils.safeAssign(articleDescriptor.isSmoothscrolling);
		_hideFromBrowsePage = PrimitiveUtils.safeAssign(articleDescriptor.hideFromBrowsePage);

		_dimensions = articleDescriptor.dimensions;
        _formatVersion = articleDescriptor.formatVersion;
		_isLegacyFolioFormat = PrimitiveUtils.safeAssign(articleDescriptor.isLegacyFolioFormat);
		_accessState = AccessState.parse(articleDescriptor.accessState);
		_isMigrated = PrimitiveUtils.safeAssign(articleDescriptor.isMigrated);
		_articleText = articleDescriptor.articleText;
		_isArticleAndOverlaysXmlParsed = PrimitiveUtils.safeAssign(articleDescriptor.isParsed);
		// The extra argument supplies true when isFitToScreen is absent, which matches the field's
		// default.
		_isFitToScreen = PrimitiveUtils.safeAssign(articleDescriptor.isFitToScreen, true);
        // A missing value leaves the flag at false.
        if (articleDescriptor.isServedFromPhoneGap != null)
            _isServedFromPhoneGap.set(articleDescriptor.isServedFromPhoneGap);

		// "articleFolio" feeds the inherited _manifestHref and "productIds" feeds _productIdsHref;
		// when a key is absent, that href keeps its current value.
		if( articleDescriptor.links != null )
		{
			Map<String,LinkDescriptor> links = articleDescriptor.links;
			if( links.containsKey( "articleFolio" ) )
				_manifestHref = links.get( "articleFolio" ).href;
			
			if( links.containsKey( "productIds" ) )
				_productIdsHref = links.get( "productIds" ).href;
		}
	}
	
	@Override
	public void postConstruct()
	{
		// The superclass setup runs first. The instance is then registered under its id in the
		// DAO's object cache, which must be a ModelObjectCache or the cast throws. An SQLException
		// here is only logged, so loading continues.
		super.postConstruct();
		
		try
		{
			((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Article.class,getId(),this);
		}
		catch( SQLException sqlError )
		{
			DpsLog.e(DpsLogCategory.DATABASE, sqlError, "Failed to add an Article to the ModelObjectCache");
		}
		
		// An empty string, which is the default for a new Article, yields an empty BitSet at the
		// else branch.
		if( _collectionData.length() > 0 )
		{
			ObjectInputStream ois = null;
			
			try
			{
				// Reverses persist: Base64 text is decoded to bytes, and the bytes to a
				// Java-serialized BitSet.
				byte[] data = Base64.decode( _collectionData, Base64.DEFAULT );
				ois = new ObjectInputStream( new ByteArrayInputStream( data ) );
				
				// readObject can fail if the stream is corrupted.
				try
				{
					_pagesViewed = (BitSet) ois.readObject();
				}
				catch( Exception e )
				{
					// Any failure while reading, including a ClassCastException when the stored
					// object is not a BitSet, drops the viewed-page history instead of failing the
					// load.
					_pagesViewed = new BitSet();
				}
			}
			catch( StreamCorruptedException sce )
			{
				// ObjectInputStream's constructor throws this when the decoded bytes do not start
				// with a serialization header. The problem is logged and _pagesViewed is left as
				// it was.
				DpsLog.w(DpsLogCategory.DATABASE, sce, "Article's collectionData field seem to be getting corrupted" );
			}
			catch (IOException e)
			{
				DpsLog.wtf(DpsLogCategory.DATABASE,e,"Article's collectionData field could not be read");
			}
			finally
			{
				// The stream is closed in finally, so it is released whether the read succeeded,
				// was replaced by an empty BitSet, or threw.
				if( ois != null )
				{
					try
					{
						ois.close();
					}
					catch( IOException ioException )
					{
						DpsLog.wtf(DpsLogCategory.DATABASE, ioException, "Article's collectionData ObjectInputStream could not be closed");
					}
					
				}
			}
		}
		else
		{
			_pagesViewed = new BitSet();
		}
	}

	@Override
	public String getType()
	{
		return "Article";
	}
	
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream is) throws EntityDeliveryServiceParserException
	{
		// Parsing is delegated to the injected parser, so the returned descriptor is whatever
		// parseArticle builds from the stream.
		return _entityParser.parseArticle( is );
	}
	
	/**
	 * @return The partial HTTP URI to which to use for getting productIds.
	 */
	public String getProductIdsHref()
	{
		_readLock.lock();
		try
		{
			return _productIdsHref;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * @return The boolean value whether the folio is in the legacy format
	 */
	public boolean isLegacyFolioFormat() {
        _readLock.lock();
        try
        {
        	return _isLegacyFolioFormat;
        }
        finally
        {
        	_readLock.unlock();
        }
    }
	
	public String getArticleText()
	{
		_readLock.lock();
		try
		{
			return _articleText;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	@Override
	public List<PropertyChange<Article>> updateWith( 
		ModificationKey modificationKey, Object source, EntityDescriptor descriptor,
		boolean postponeChangeSignal )
	{
		// The type is checked before any lock is taken, so a wrong descriptor fails without
		// touching _writeLock.
		if( !( descriptor instanceof ArticleDescriptor ) )
			throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");

		ArticleDescriptor articleDescriptor = (ArticleDescriptor)descriptor;
		
		_writeLock.lock();
		List<PropertyChange<Article>> changeList;
		try
		{
			// true is passed for postponeChangeSignal because this method dispatches the combined
			// list itself after its own fields are merged.
			changeList = super.updateWith( modificationKey, source, descriptor, true );
		}
		catch( RuntimeException e )
		{
			// The lock must be released here, because the finally that normally unlocks belongs to
			// the second try; without this, an exception from the superclass would leave the write
			// lock held.
			_writeLock.unlock();
			throw e;
		}
		try
		{
			// This snapshot is taken before any field changes so getCalculatedChanges can compare
			// old and new derived values. The queue order is a contract: the superclass values
			// come first and isParsed comes last.
			Queue<Object> oldState = getCalculatedPropertyValues();
			
			// The parse runs before the null check. The check on the raw string decides whether a
			// missing accessState leaves the current state in place.
			AccessState accessState = AccessState.parse(articleDescriptor.accessState); 
			if( articleDescriptor.accessState != null && _accessState != accessState )
			{
				changeList.add( new PropertyChange<Article>(this,"accessState",_accessState,accessState,source) );
				_accessState = accessState;
			}
			
			if( articleDescriptor.hideFromBrowsePage != null 
					&& _hideFromBrowsePage != articleDescriptor.hideFromBrowsePage )
			{
				changeList.add( new PropertyChange<Article>(this,"hideFromBrowsePage",_hideFromBrowsePage,
					articleDescriptor.hideFromBrowsePage,source) );
				_hideFromBrowsePage = articleDescriptor.hideFromBrowsePage;
			}
			
			if( articleDescriptor.pages != null && _pages != articleDescriptor.pages )
			{
				changeList.add( new PropertyChange<Article>(this,"pages",_pages,articleDescriptor.pages,source) );
				_pages = articleDescriptor.pages;
			}
			
			// Whenever the descriptor carries tiles, a change is recorded and the list is
			// replaced; the tiles are not compared first.
			if( articleDescriptor.tiles != null )
			{
				changeList.add(new PropertyChange<Article>(this,"tiles",getTiles(),articleDescriptor.tiles,source));
				_tiles.clear();
				_tiles.addAll(articleDescriptor.tiles);
			}

			if( articleDescriptor.layoutPolicy != null 
					&& ( _layoutPolicy == null || !_layoutPolicy.equals(articleDescriptor.layoutPolicy)))
			{
				changeList.add( new PropertyChange<Article>(this,"layoutPolicy",_layoutPolicy,
					articleDescriptor.layoutPolicy,source) );
				_layoutPolicy = articleDescriptor.layoutPolicy;
			}
			
			if( articleDescriptor.isSmoothscrolling != null 
					&& _isSmoothscrolling != articleDescriptor.isSmoothscrolling )
			{
				changeList.add( new PropertyChange<Article>(this,"smoothScrolling",_isSmoothscrolling,
					articleDescriptor.isSmoothscrolling,source) );
				_isSmoothscrolling = articleDescriptor.isSmoothscrolling;
			}
			
			
			if( articleDescriptor.dimensions != null && ( _dimensions == null
					|| ! _dimensions.equals( articleDescriptor.dimensions ) ) )
			{
				changeList.add( new PropertyChange<Article>( this, "dimensions", _dimensions, articleDescriptor.dimensions, source ) );
				_dimensions = articleDescriptor.dimensions;
			}

            if( articleDescriptor.formatVersion != null
                    && ( _formatVersion == null || ! _formatVersion.equals( articleDescriptor.formatVersion ) ) )
            {
                changeList.add( new PropertyChange<Article>( this, "formatVersion", _formatVersion, articleDescriptor.formatVersion, source ) );
                _formatVersion = articleDescriptor.formatVersion;
            }
			
			if( articleDescriptor.isParsed != null && _isArticleAndOverlaysXmlParsed != articleDescriptor.isParsed )
			{
				changeList.add( new PropertyChange<Article>( this, "isParsed", _isArticleAndOverlaysXmlParsed, articleDescriptor.isParsed, source ) );
				_isArticleAndOverlaysXmlParsed = articleDescriptor.isParsed;
			}
			
			if( articleDescriptor.links != null )
			{
				Map<String,LinkDescriptor> links = articleDescriptor.links;
				if( links.containsKey( "articleFolio" ) )
				{
					String articleFolioHref = links.get( "articleFolio" ).href;
					// A change is recorded only when the new href differs from the current one;
					// the productIds href below follows the same rule.
					if (!articleFolioHref.equals(_manifestHref))
					{
						changeList.add(new PropertyChange<Article>(this, "manifestHref", _manifestHref, articleFolioHref, source));
						_manifestHref = articleFolioHref;
					}
				}
				
				if( links.containsKey( "productIds" ) )
				{
					String productIdHref = links.get( "productIds" ).href;
					if ( !productIdHref.equals(_productIdsHref))
					{
						changeList.add(new PropertyChange<Article>(this, "productIdsHref", _productIdsHref, productIdHref, source));
						_productIdsHref = productIdHref;
					}
				}
			}
			
			if( articleDescriptor.isMigrated != null && _isMigrated != articleDescriptor.isMigrated )
			{
				changeList.add( new PropertyChange<Article>( this, "migrated", _isMigrated, articleDescriptor.isMigrated, source ) );
				_isMigrated = articleDescriptor.isMigrated;
			}
			
			if( articleDescriptor.isFitToScreen != null && _isFitToScreen != articleDescriptor.isFitToScreen )
            {
                changeList.add(new PropertyChange<Article>(this, "isFitToScreen", _isFitToScreen,
                    articleDescriptor.isFitToScreen, source));
                _isFitToScreen = PrimitiveUtils.safeAssign(articleDescriptor.isFitToScreen);
            }
			
			// Derived changes come after the direct ones. For example, if _manifest is set and the
			// isParsed flag flips from false to true above, isParsed() goes from false to true and
			// a second "isParsed" change is added here.
			changeList.addAll(getCalculatedChanges(oldState,source));
			
			// Any change, direct or derived, clears _persisted so the row counts as needing
			// another write.
			if( !changeList.isEmpty() )
			{
				_persisted.set( false );
			}
		}
		finally
		{
			// The write lock is released before dispatch, so listeners run without this object's
			// write lock held. With postponeChangeSignal true, dispatching is left to the caller,
			// which receives the same list as the return value.
			_writeLock.unlock();
			if( !changeList.isEmpty() && !postponeChangeSignal )
				_changedSignal.dispatch(changeList);
		}
		
		return changeList;
	}
	
	@Override
	protected Queue<Object> getCalculatedPropertyValues()
	{
		Queue<Object> oldValues = super.getCalculatedPropertyValues();
		
		// Added after the superclass values, so it is the last element that getCalculatedChanges
		// removes.
		oldValues.add( this.isParsed() );

		return oldValues;
	}
	
	@Override
	protected List<PropertyChange<Article>> getCalculatedChanges( Queue<Object> oldValues, Object source )
	{
		List<PropertyChange<Article>> changeList = super.getCalculatedChanges( oldValues, source );
		
		// The superclass call has already removed its own entries, so the head of the queue is the
		// isParsed value captured in getCalculatedPropertyValues.
		Object oldValue = oldValues.remove();

		if( (Boolean) oldValue != this.isParsed() )
		{
			changeList.add( new PropertyChange<Article>( this, "isParsed", oldValue, this.isParsed(), source ) );
		}
		
		return changeList;
	}
	
	/**
	 * @return true if this Article should be hidden from the browse page
	 */
	public boolean hideFromBrowsePage()
	{
		_readLock.lock();
		try
		{
			return _hideFromBrowsePage;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * Returns the pages, where each page is contained in a {@link com.gt.gtint.free.model.Tile Tile} 
	 * object.
	 * 
	 * @return A List of Tile items which represent 1 or more items that appear in it's respective 
	 * 		"page-slot".
	 */
	public List<Tile> getTiles()
	{
		_readLock.lock();
		try
		{
			// The live list is returned, so the caller sees later replacements made by updateWith.
			return _tiles;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * @return The layoutPolicy object which determines how the content is laid out.
	 */
	public LayoutType getLayoutPolicy()
	{
		_readLock.lock();
		try
		{
			return _layoutPolicy;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
	 * @return true if the "pages" are to be scrolled smoothly, if false snap between pages.
	 */
	public boolean isSmoothscrolling()
	{
		_readLock.lock();
		try
		{
			return _isSmoothscrolling;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	/**
     * @return true if the "folio" should be fitToScreen 
     */
    public boolean isFitToScreen()
    {
        _readLock.lock();
        try
        {
            return _isFitToScreen;
        }
        finally
        {
            _readLock.unlock();
        }
    }
	
	/**
     * True if the article has been marked as migrated.
     */
    public boolean isMigrated()
    {
        _readLock.lock();
        try
        {
            return _isMigrated;
        }
        finally
        {
            _readLock.unlock();
        }
    }

	public boolean isServedFromPhoneGap()
	{
		_readLock.lock();
		try
		{
			return _isServedFromPhoneGap.get();
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * @return The width and height of this article.
	 */
	public Dimension getDimensions()
	{
		_readLock.lock();
		try
		{
			return _dimensions;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	@Override
	public boolean isParsed()
	{
		this._readLock.lock();
		try
		{
			// An article served from PhoneGap always counts as parsed. Otherwise it counts as
			// parsed only when both the manifest is loaded and the flag is set, so a loaded
			// manifest with the flag false gives false. The nested isServedFromPhoneGap call takes
			// _readLock again, which requires the lock to allow reentry.
			if( !this.isServedFromPhoneGap() )
			{
				if( this._manifest != null && this._isArticleAndOverlaysXmlParsed )
				{
					return true;
				}
				
				return false;
			}
			
			return true;
		}
		finally
		{
			this._readLock.unlock();
		}
	}
	
	/**
	 * Sets whether the article and overlays xml have been parsed. Requires the modification key.
	 */
	public void setArticleAndOverlaysXmlParsed( ModificationKey modificationKey, Object source, boolean value )
	{
		// The key is checked before any lock is taken, just like the descriptor check in
		// updateWith.
		if( ! validateKey(modificationKey) )
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		List<PropertyChange<Article>> changeList = new ArrayList<PropertyChange<Article>>();
		
		_writeLock.lock();
		try
		{
			if( _isArticleAndOverlaysXmlParsed != value )
			{
				// The same "isParsed" property name as in updateWith is used, so listeners treat
				// both paths alike.
				changeList.add( new PropertyChange<Article>( this, "isParsed", _isArticleAndOverlaysXmlParsed, value, source ) );
				_isArticleAndOverlaysXmlParsed = value;
			}
		}
		finally
		{
			_writeLock.unlock();
		}
		
		// The signal fires only when the value actually changed, and only after the write lock is
		// released.
		if( !changeList.isEmpty() )
			_changedSignal.dispatch(changeList);
	}
	
	/**
	 * @return true if the entitlement service allows previewing this Article.
	 */
	public boolean canPreview()
	{
		// The decision is delegated to the inherited _entitlementService.
		return _entitlementService.canPreview(this);
	}
	
	@Override
	public void persist() throws SQLException
	{
		_readLock.lock();
		try
		{
			try
			{
				// The BitSet is serialized into _collectionData before super.persist, so the row
				// is written with the current viewed pages.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream( bos );
				
				oos.writeObject( _pagesViewed );
				
				oos.close();
				// Base64.DEFAULT is the same flag that postConstruct uses to decode this text.
				_collectionData = Base64.encodeToString( bos.toByteArray(), Base64.DEFAULT );
				bos.close();
			}
			catch( IOException e)
			{
				// On failure, _collectionData keeps its previous value and the row is still
				// written.
				DpsLog.wtf(DpsLogCategory.DATABASE, e, "There was a problem serializing the Article collections");
			}
			
			super.persist();
		}
		finally
		{
			_readLock.unlock();
		}
	}

	@Override
	public String toString()
	{
		// The hashCode tells apart two instances that share the same id.
		return "[Article " + this.getId() + " -- " + this.hashCode() + "]";
	}

	public RefreshProductIdsOperation refreshProductIds()
	{
		synchronized( _refreshProductIdsLock )
		{
			// If the operation currently changing state is already a product-id refresh, it is
			// returned, so concurrent callers share one refresh. The lock makes this check and the
			// start of a new operation atomic for callers of this method.
			Operation op = getCurrentStateChangingOperation();
			
			if( op instanceof RefreshProductIdsOperation )
			{
				return (RefreshProductIdsOperation)op;
			}
			else
			{
				op = _operationFactory.createRefreshProductIdsOperation(this);
				try
				{
					op.start(_executor);
				}
				catch (Operation.DoubleStartException e)
				{
					// This is only logged; the new operation is still returned to the caller.
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
				}
				
				return (RefreshProductIdsOperation) op;
			}
		}
	}
	
	@Override
	public List<DynamicContentSharedResource> getSharedResources()
	{
		// getAndSet(true) under this monitor lets only the first call run the query. The flag is
		// set before the query, so a failed query is not retried on later calls.
		synchronized(_haveLoadedSharedResources)
		{
			if( !_haveLoadedSharedResources.getAndSet(true) )
			{
				try
				{
					// Access to the ArticleSharedResource table is serialized through that class's
					// own lock.
					synchronized(ArticleSharedResource.DATABASE_LOCK)
					{
						_sharedResources.addAll( 
				    		ArticleSharedResource.getDao().queryBuilder().where()
				    			.eq("dynamicContent", this).query() );
					}
				}
				catch (SQLException sqlError)
				{
					DpsLog.e(DpsLogCategory.DATABASE, sqlError, "Failed to load ArticleSharedResource from Database");
				}
			}
		}
		
		// Every call returns the same list that the first call filled.
		_readLock.lock();
		try
		{
			return _sharedResources;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	public static Dao<Article,String> getDao() throws SQLException
	{
		// The DAO is created lazily on first use and then shared by all Articles; this needs
		// _persistenceManager to be statically injected first.
		if( _dao == null )
			_dao = _persistenceManager.createDao(Article.class, "Article");

		return _dao;
	}
	
	@Override
	protected Object getDatabaseLock()
	{
		// Every Article returns the same static lock, so database work guarded by it is serialized
		// across all instances.
		return DATABASE_LOCK;
	}
}
