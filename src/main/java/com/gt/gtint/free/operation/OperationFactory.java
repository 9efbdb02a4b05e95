/*
 * Creates the application's background operations, covering sign-in and sign-out, manifest and
 * content download and parsing, refresh, update checks, element loading, purge, payments, shared
 * resources, pinning and prefetch, from one injected singleton. Nearly every create method follows
 * the same four steps. It constructs the operation from the caller's model objects plus any
 * helpers the constructor takes from this factory's fields, injects the operation's remaining
 * fields through _applicationGraph, calls postConstruct, and finally sets a model object as owner.
 * Several lists and buckets are also handed this factory itself. OperationFactory$$InjectAdapter
 * fills the fields after construction, so no create method works before injection.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.articlemodel.parser.ArticleXmlReader;
import com.gt.gtint.free.articlemodel.parser.DynamicContentManifestXmlReader;
import com.gt.gtint.free.articlemodel.parser.FolioXmlReader;
import com.gt.gtint.free.articlemodel.parser.ManifestJsonReader;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.collection.CollectionElementsDownloadOperationBucket;
import com.gt.gtint.free.operation.collection.CollectionLoadElementsOperation;
import com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation;
import com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperation;
import com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationList;
import com.gt.gtint.free.operation.download.DynamicContentUpdateAndDownloadOperationList;
import com.gt.gtint.free.operation.download.DynamicContentUpdateOperationList;
import com.gt.gtint.free.operation.download.ManifestJsonDownloadOperation;
import com.gt.gtint.free.operation.download.ManifestJsonParseOperation;
import com.gt.gtint.free.operation.download.ManifestXmlDownloadOperation;
import com.gt.gtint.free.operation.download.ManifestXmlParseOperation;
import com.gt.gtint.free.operation.download.RefreshProductIdsOperation;
import com.gt.gtint.free.operation.download.SetSharedResourcesOperation;
import com.gt.gtint.free.operation.download.SharedResourceDownloadOperation;
import com.gt.gtint.free.operation.download.SharedResourceDownloadOperationList;
import com.gt.gtint.free.operation.download.SharedResourceJsonDownloadOperation;
import com.gt.gtint.free.operation.download.SharedResourceJsonParseOperation;
import com.gt.gtint.free.operation.download.SharedResourcesDownloadOperationBucket;
import com.gt.gtint.free.operation.download.SharedResourcesDownloadOperationList;
import com.gt.gtint.free.operation.pinning.ClearPinFlagsOperation;
import com.gt.gtint.free.operation.pinning.PinCollectionArticlesOperation;
import com.gt.gtint.free.operation.pinning.PinCollectionBrowsePageOperation;
import com.gt.gtint.free.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.gt.gtint.free.operation.pinning.PinCollectionOperationList;
import com.gt.gtint.free.operation.pinning.PinCollectionPagedChunksOperation;
import com.gt.gtint.free.operation.pinning.SetPinInProgressOperation;
import com.gt.gtint.free.operation.pinning.SetPinnedOperation;
import com.gt.gtint.free.operation.pinning.SetPinnedWithErrorOperation;
import com.gt.gtint.free.operation.pinning.UnpinCollectionOperation;
import com.gt.gtint.free.operation.prefetch.PrefetchCardOperationList;
import com.gt.gtint.free.operation.purge.AbstractPurgeOperation;
import com.gt.gtint.free.operation.purge.CollectionPurgeOperation;
import com.gt.gtint.free.operation.purge.DynamicContentPurgeOperation;
import com.gt.gtint.free.operation.purge.SharedResourcePurgeOperation;
import com.gt.gtint.free.operation.purge.UpdateAccessedTimeOperation;
import com.gt.gtint.free.operation.refresh.CollectionRefreshOperation;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.operation.refresh.LayoutRefreshOperation;
import com.gt.gtint.free.operation.refresh.SearchRefreshOperation;
import com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperation;
import com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import com.gt.gtint.free.operation.update.CollectionUpdateCheckOperation;
import com.gt.gtint.free.operation.update.CollectionVisibilityCheckOperation;
import com.gt.gtint.free.operation.update.EntityUpdateCheckOperation;
import com.gt.gtint.free.operation.update.PublicationUpdateCheckOperation;
import com.gt.gtint.free.operation.update.SharedResourceUpdateCheckOperation;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DownloadAndParseArticlesJsonOperation;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates operations, injects them through the application graph and
 * assigns their owners.
 */
@Singleton
public class OperationFactory {
	/**
	 * Takes no arguments because every dependency arrives by field injection after construction,
	 * so all fields below are still null while this constructor runs.
	 */
	public @Inject OperationFactory(){};

	@Inject ObjectGraph _applicationGraph;
	/**
	 * These helpers are handed by hand to the operation constructors that ask for them. Each one
	 * is package-private so the generated adapter can assign it.
	 */
	@Inject DpsDownloadManager _downloadManager;
	@Inject ThreadUtils _threadUtils;
	@Inject FileUtils _fileUtils;
	@Inject DeviceUtils _deviceUtils;
	@Inject StreamFactory _streamFactory;
	@Inject ArticleXmlReader _articleXmlReader;
	@Inject FolioXmlReader _folioXmlReader;	
	@Inject DynamicContentManifestXmlReader _manifestXmlReader;	
	@Inject ManifestJsonReader _manifestJsonReader;
	@Inject BackgroundExecutor _executor;
	@Inject SettingsService _settingsService;
	@Inject DatabaseUtils _databaseUtils;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject SignalFactory _signalFactory;
	@Inject SearchEvents _searchEvents;
	@Inject CollectionEvents _collectionEvents;
	@Inject SharedResourceUtils _sharedResourceUtils;
	
	/**
	 * The username and password go only into the constructor. The owner is the authentication
	 * model, set with the one-argument setOwner, as in sign-out.
	 */
	public SignInOperation createSignIn(AuthenticationModel authenticationModel, String username, String password) {
		SignInOperation operation = new SignInOperation(username, password);
		// Injection must come before postConstruct so that postConstruct runs with the operation's
		// injected fields already set. setOwner then runs on a fully prepared operation; the same
		// order holds in the methods below.
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(authenticationModel);
		return operation;
	}
	
	public SignOutOperation createSignOut(AuthenticationModel authenticationModel) {
		SignOutOperation operation = new SignOutOperation();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(authenticationModel);
		return operation;
	}
	


    //---------------------------------------------------------------
	// DynamicContent, etc	
	//---------------------------------------------------------------
	
	public ManifestXmlParseOperation createManifestXmlParse(DynamicContent dynamicContent) {
		// The file, database and stream helpers and the XML manifest reader enter through the
		// constructor, and the graph supplies anything else the operation injects. The dynamic
		// content becomes the owner, with the flag true.
		ManifestXmlParseOperation operation = 
				new ManifestXmlParseOperation(
						dynamicContent, 
						_fileUtils,
						_databaseUtils,
						_streamFactory, 
						_manifestXmlReader
				);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(dynamicContent, true);
		return operation;
	}
	
	/**
	 * The IOException is not caught here. If construction throws, the operation is never injected,
	 * post-constructed or given an owner, and nothing is returned.
	 */
	public ManifestXmlDownloadOperation createManifestXmlDownload(
			DynamicContent dynamicContent, 
			Collection collection
	) throws IOException {
		ManifestXmlDownloadOperation operation = 
				new ManifestXmlDownloadOperation(
						dynamicContent, 
						collection, 
						_downloadManager, 
						_threadUtils, 
						_settingsService
				);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(dynamicContent, true);
		return operation;
	}	
	
	/**
	 * Receives the largest set of hand-passed helpers in this section: download, thread, settings,
	 * file and stream helpers, both XML readers and the article view helper, along with the
	 * caller's progress listener.
	 */
	public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(
			DynamicContent dynamicContent, 
			FileListDownloadOperation.DownloadTaskProgressListener progressListener
	) throws IOException {
		DynamicContentDownloadAndParseOperation operation = 
				new DynamicContentDownloadAndParseOperation(
						dynamicContent, 
						progressListener, 
						_downloadManager,
						_threadUtils,
						_settingsService,
						_fileUtils, 
						_streamFactory,
						_articleXmlReader,
						_folioXmlReader,
						_articleViewUtils			
				);

		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(dynamicContent, true);		
		return operation;				
	}
	
	//---------------------------------------------------------------
	// Refresh	
	//---------------------------------------------------------------

	public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity) {
		// The wildcard Entity<?> lets one method serve any entity type, and the refreshed entity
		// is also the owner, with the flag true.
		EntityRefreshOperation operation = new EntityRefreshOperation(entity);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(entity, true);
		return operation;
	}
	
	public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection) {
		CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;
	}
	
	/**
	 * Owned by the collection like a plain collection refresh, but the search and collection
	 * analytics helpers are passed through the constructor as well.
	 */
	public SearchRefreshOperation createSearchRefreshOperation(Collection collection) {
		SearchRefreshOperation operation = 
				new SearchRefreshOperation(
						collection,
						_searchEvents,
						_collectionEvents
				);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;
	}	
	
	public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout) {
		LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);
		_applicationGraph.inject(operation);		
		operation.postConstruct();
		operation.setOwner(layout, true);
		return operation;
	}
	
	//---------------------------------------------------------------
	// Update	
	//---------------------------------------------------------------	

	public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity) {
		// Works from an unversioned reference rather than a loaded entity, and that reference
		// itself becomes the owner.
		EntityUpdateCheckOperation operation = new EntityUpdateCheckOperation(entity);
	    this._applicationGraph.inject(operation);
	    operation.postConstruct();
	    operation.setOwner(entity, true);
	    return operation;
	}	
	
	/**
	 * The reference is typed to Publication, so only publication references fit here; the general
	 * entity check above accepts any type.
	 */
	public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> publication) {
		PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(publication);
	    this._applicationGraph.inject(operation);
	    operation.postConstruct();
	    operation.setOwner(publication, true);
	    return operation;
	}
	
	
	/**
	 * Both boolean flags are passed to the constructor unchanged and are not examined here.
	 */
	public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(
			UnversionedReference<FilteredCollection> collection, 
			boolean isTopLevelCollection,
			boolean forceVisibilityCheck) {
		CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(collection, isTopLevelCollection, forceVisibilityCheck);
	    this._applicationGraph.inject(operation);
	    operation.postConstruct();
	    operation.setOwner(collection, true);
	    return operation;		
	}
	
	public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(
			UnversionedReference<FilteredCollection> collection) {
		// Takes only the collection reference, which is also the owner, with the flag true.
		CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(collection);
	    this._applicationGraph.inject(operation);
	    operation.postConstruct();
	    operation.setOwner(collection, true);
	    return operation;		
	}	
	
	//---------------------------------------------------------------
	// Load Elements	
	//---------------------------------------------------------------

	public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(
			ISignalingPagedChunk elements,
			ISignalingPagedChunk.LoadMoreOption option) {
		// The owner is the paged chunk being extended, not a collection; the load-more option goes
		// to the constructor unchanged.
		CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(elements, option);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(elements, true);
		return operation;		
	}	
	
	public CollectionLoadElementsOperation createCollectionLoadElementsOperation(
			Collection collection,
			LoadAtTarget loadAtTarget) {
		// Owned by the collection being loaded, with the load target passed through unchanged.
		CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadAtTarget);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;		
	}	
	
	//---------------------------------------------------------------
	// Content Operations (Collection Elements, Dynamic Elements, 
	// Shared Element, etc)	
	//---------------------------------------------------------------
	
	public OperationList createDynamicContentUpdateAndDownloadOperationList(
			Collection collection, 
	        CollectionElement collectionElement, 
	        DynamicContent dynamicContent, 
	        boolean isPrefetch) {
		// Each list and bucket in this section is owned by the dynamic content, never by the
		// collection or element, and uses the one-argument setOwner, unlike the single operations
		// above.
		DynamicContentUpdateAndDownloadOperationList operationList = 
				new DynamicContentUpdateAndDownloadOperationList(
						collection,
						collectionElement, 
						dynamicContent,
						isPrefetch
				);
		this._applicationGraph.inject(operationList);
		operationList.postConstruct();		
		operationList.setOwner(dynamicContent);
		return operationList;
	}
	
	public OperationList createDynamicContentUpdateOperationList(
			DynamicContent dynamicContent, 
			Collection collection) {
		DynamicContentUpdateOperationList operationList = 
				new DynamicContentUpdateOperationList(
						dynamicContent, 
						collection
				);
		this._applicationGraph.inject(operationList);
		operationList.postConstruct();		
		operationList.setOwner(dynamicContent);
		return operationList;
	}
	
	public OperationBucket createDynamicContentDownloadAndParseOperationBucket(
			DynamicContent dynamicContent,
			CollectionElement collectionElement,
			boolean isPrefetch
	){
		// The constructor takes the collection element before the dynamic content, the reverse of
		// this method's parameter order.
		DynamicContentDownloadAndParseOperationBucket operationBucket = 
				new DynamicContentDownloadAndParseOperationBucket(
						collectionElement, 
						dynamicContent,
						isPrefetch
				);
		this._applicationGraph.inject(operationBucket);
		operationBucket.postConstruct();		
		operationBucket.setOwner(dynamicContent);
		return operationBucket;		
	}
	
	public OperationList createDynamicContentDownloadAndParseOperationList(
			DynamicContent dynamicContent,
			CollectionElement collectionElement,
	        FileListDownloadOperation.DownloadTaskProgressListener progressListener,
	        boolean isPrefetch
	) {
		// This list is given this factory as a constructor argument, the only one in this section
		// to receive it.
		DynamicContentDownloadAndParseOperationList operationList = 
				new DynamicContentDownloadAndParseOperationList(
						dynamicContent,
						collectionElement,
						progressListener,
						isPrefetch,
						this
				);
		this._applicationGraph.inject(operationList);
		operationList.postConstruct();		
		operationList.setOwner(dynamicContent);
		return operationList;		
	}
	
	//---------------------------------------------------------------
    // Purge	
	//---------------------------------------------------------------
	
	public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable) {
		// Picks the concrete purge operation by runtime type, tested in the order DynamicContent,
		// SharedResource, Collection, so an object of more than one of these types takes the first
		// match. Any other type throws IllegalArgumentException naming its simple class name,
		// before anything is injected. A null purgeable matches no branch and throws
		// NullPointerException at getClass().
		AbstractPurgeOperation purgeOperation;
		if(purgeable instanceof DynamicContent) {
			purgeOperation = new DynamicContentPurgeOperation((DynamicContent)purgeable);
			
		} else if(purgeable instanceof SharedResource) {
			purgeOperation = new SharedResourcePurgeOperation((SharedResource)purgeable);
	
		} else if(purgeable instanceof Collection) {
			purgeOperation = new CollectionPurgeOperation((FilteredCollection)purgeable);
			
		} else {
			throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
		}
		
		// This shared tail runs once for whichever branch was chosen, so every purge operation is
		// injected, post-constructed and owned by the purgeable with the flag true.
		this._applicationGraph.inject(purgeOperation);
		purgeOperation.postConstruct();
		purgeOperation.setOwner(purgeable, true);
		return purgeOperation;		
	}	
	
	/**
	 * currentTime comes from the caller instead of being read here, so operations created with the
	 * same value carry the same time.
	 */
	public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable purgeable, long currentTime) {
		UpdateAccessedTimeOperation updateAccessedTimeOperation = 
				new UpdateAccessedTimeOperation(
						purgeable, 
						currentTime
				);
				
		this._applicationGraph.inject(updateAccessedTimeOperation);
		updateAccessedTimeOperation.postConstruct();
		updateAccessedTimeOperation.setOwner(purgeable, true);
		return updateAccessedTimeOperation;		
	}	
	
	//---------------------------------------------------------------
	// Payments	
	//---------------------------------------------------------------
	
	public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> contentElement) {
		// Owned by the content element with the flag true. The offers refresh below uses the same
		// element but the one-argument setOwner.
		RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(contentElement);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(contentElement, true);
		return operation;		
	}	
	
	public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> contentElement) {
		RefreshOffersOperation operation = new RefreshOffersOperation(contentElement);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		// The only payments operation whose owner is set without the flag.
		operation.setOwner(contentElement);
		return operation;		
	}
	
	/**
	 * The product id and the activity are passed only to the constructor. The owner is the content
	 * element being bought, with the flag true.
	 */
	public PurchaseOperation createPurchaseOperation(ContentElement<?> contentElement, String productId, DpsActivity activity) {
		PurchaseOperation operation = new PurchaseOperation(contentElement, productId, activity);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(contentElement, true);
		return operation;		
	}

	public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article) {
		// Owned by the article itself with the flag true, though the method sits among the payment
		// operations.
		RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(article, true);
		return operation;		
	}

	//---------------------------------------------------------------
	// Shared Resources	
	//---------------------------------------------------------------
	
	public OperationList createDynamicContentSharedResourcesDownloadOperationList(
			DynamicContent dynamicContent,
	        CollectionElement collectionElement,
	        FileListDownloadOperation.DownloadTaskProgressListener progressListener,
	        boolean isPrefetch
	) {
		// Owned by the dynamic content without the flag; the element, progress listener and
		// prefetch flag go only to the constructor.
		SharedResourcesDownloadOperationList operationList = 
				new SharedResourcesDownloadOperationList(
						dynamicContent, 
						collectionElement, 
						progressListener, 
						isPrefetch
				);
		this._applicationGraph.inject(operationList);
		operationList.postConstruct();		
		operationList.setOwner(dynamicContent);
		return operationList;
	}	
	
	/**
	 * Takes the same constructor helpers as createManifestXmlDownload, but sets the owner without
	 * the flag, whereas the XML version passes true.
	 */
	public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(
			DynamicContent dynamicContent,
			Collection collection
	) throws IOException {
		ManifestJsonDownloadOperation operation = 
				new ManifestJsonDownloadOperation(	
						dynamicContent,
						collection,
						_downloadManager,
						_threadUtils,
						_settingsService
				);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(dynamicContent);
		return operation;
	}
	
	public ManifestJsonParseOperation createManifestJsonParseOperation(
			DynamicContent dynamicContent
	) {
		// Likewise differs from createManifestXmlParse: it uses the JSON manifest reader, passes
		// no database helper, and sets the owner without the flag.
		ManifestJsonParseOperation operation = 
				new ManifestJsonParseOperation(
						dynamicContent,
						_fileUtils, 
						_streamFactory,
						_manifestJsonReader				
				);
		this._applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(dynamicContent);
		return operation;

	}
	
	public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(
			Collection collection,
			DynamicContent dynamicContent,
			List<SharedResource> sharedResources,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
		// Although the bucket receives a list of shared resources, its owner is the dynamic
		// content.
		SharedResourcesDownloadOperationBucket operationBucket = 
				new SharedResourcesDownloadOperationBucket(
						collection,
						dynamicContent,
						sharedResources,
						progressListener
				);
		this._applicationGraph.inject(operationBucket);			
		operationBucket.postConstruct();
		operationBucket.setOwner(dynamicContent);
		return operationBucket;
	}	
	
	public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(
			Collection collection,
			DynamicContent dynamicContent,
			SharedResource sharedResource,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
		
		// Owned by the single shared resource rather than the dynamic content, which goes only to
		// the constructor.
		SharedResourceDownloadOperationList operationList = 
				new SharedResourceDownloadOperationList(
						collection, 						
						dynamicContent,	
						sharedResource, 
						progressListener
				);
		this._applicationGraph.inject(operationList);			
		operationList.postConstruct();
		operationList.setOwner(sharedResource);
		return operationList;
	}

	public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(
			Collection collection,
			DynamicContent dynamicContent,
			SharedResource sharedResource
	) throws IOException {
		// Unlike the manifest downloads, this operation also receives the background executor.
		SharedResourceJsonDownloadOperation operation = 
				new SharedResourceJsonDownloadOperation(
						collection, 						
						dynamicContent,
						sharedResource,
						_downloadManager,
						_threadUtils,
						_executor,
						_settingsService
				);
		this._applicationGraph.inject(operation);			
		operation.postConstruct();
		operation.setOwner(sharedResource, true);
		return operation;
	}
	
	public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
		SharedResourceJsonParseOperation operation = 
				new SharedResourceJsonParseOperation(
						sharedResource,
						_fileUtils,
						_streamFactory,
						_manifestJsonReader
				);
		this._applicationGraph.inject(operation);			
		operation.postConstruct();
		operation.setOwner(sharedResource, true);
		return operation;			
	}
	
	public SharedResourceDownloadOperation createSharedResourceDownloadOperation(
			SharedResource sharedResource,
			FileListDownloadOperation.DownloadTaskProgressListener progressListener
	) throws IOException {
		// Passes the widest set of helpers among shared-resource operations: download, executor,
		// thread, settings, database, file and stream helpers, plus the JSON manifest reader.
		SharedResourceDownloadOperation operation = 
				new SharedResourceDownloadOperation(
						sharedResource,
						progressListener,
						_downloadManager,
						_executor,
						_threadUtils,
						_settingsService,
						_databaseUtils,
						_fileUtils,
						_streamFactory,
						_manifestJsonReader
				);
		this._applicationGraph.inject(operation);			
		operation.postConstruct();
		operation.setOwner(sharedResource, true);
		return operation;			
	}	
	
	public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent dynamicContent) {
		// Needs nothing beyond the dynamic content, which is also the owner with the flag true.
		SetSharedResourcesOperation operation = new SetSharedResourcesOperation(dynamicContent);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(dynamicContent, true);
		return operation;				
	}
	
	//---------------------------------------------------------------
	// Pinning	
	//---------------------------------------------------------------
	
	public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(
			FilteredCollection collection, 
			FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
		// The only create method that passes _deviceUtils. Like the downloads above, it lets an
		// IOException from the steps below reach the caller.
		PinCollectionBrowsePageOperation operation = 
				new PinCollectionBrowsePageOperation(
						collection, 
						progressListener, 
						_downloadManager, 
						_executor, 
						_threadUtils, 
						_settingsService,
						_deviceUtils
				);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;						
	}
	
	public PinCollectionOperationList createPinCollectionOperationList(
			CollectionElement collectionElement, 
			FilteredCollection collection, 
			boolean isSilent
	) {
		// Owned by the collection without the flag; the element and isSilent go only to the
		// constructor.
		PinCollectionOperationList operationList = 
				new PinCollectionOperationList(
						collectionElement, 
						collection, 
						isSilent
				);
		this._applicationGraph.inject(operationList);					
		operationList.postConstruct();
		operationList.setOwner(collection);
		return operationList;
	}
	
	public SetPinInProgressOperation createSetCollectionPinInProgressOperation(
			FilteredCollection collection,
			boolean isSilent
	) {
		// The operation's class name omits "Collection". The filtered collection is the owner with
		// the flag true, and isSilent is passed through unchanged.
		SetPinInProgressOperation operation = 
				new SetPinInProgressOperation(
						collection,
						isSilent
				);
			
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;						
	}	
	
	public SetPinnedOperation createSetCollectionPinnedOperation(
			FilteredCollection collection
	) {
		// One of four pin-state operations that each take only the filtered collection and use it
		// as owner with the flag true.
		SetPinnedOperation operation = 
				new SetPinnedOperation(
						collection
				);
			
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;						
	}	

	public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(
			FilteredCollection collection
	) {
		// Same shape as the pinned operation above; the two differ only in the class constructed.
		SetPinnedWithErrorOperation operation = 
				new SetPinnedWithErrorOperation(
						collection
				);
			
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;						
	}		
	
	public ClearPinFlagsOperation createClearPinFlagsOperation(
			FilteredCollection collection
	) {
		// Same pattern again, for clearing the collection's pin flags.
		ClearPinFlagsOperation operation = 
				new ClearPinFlagsOperation(
						collection
				);
			
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;		
		
	}

	public PinCollectionArticlesOperation createPinCollectionArticlesOperation(
			CollectionElement collectionElement, 
			FilteredCollection collection) {
		// The only create method that passes _signalFactory to a constructor.
		PinCollectionArticlesOperation operation =
				new PinCollectionArticlesOperation(
						collectionElement,
						collection,
						_signalFactory
				);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;				
	}	
	
	public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(
			FilteredCollection collection) {
		// As with the other pinning lists, the owner is set without the flag.
		PinCollectionDynamicBannersOperationList operationList =
				new PinCollectionDynamicBannersOperationList(
						collection
				);
		this._applicationGraph.inject(operationList);					
		operationList.postConstruct();
		operationList.setOwner(collection);
		return operationList;	
	}		
	
	public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(
			FilteredCollection collection) {
		// Takes only the collection and uses the flagged setOwner.
		PinCollectionPagedChunksOperation operation =
				new PinCollectionPagedChunksOperation(
						collection
				);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;	
	}	
	
	public UnpinCollectionOperation createUnpinCollectionOperation(
			FilteredCollection collection
	) {
		// Same single-collection pattern as the pin-state operations, with the flag true.
		UnpinCollectionOperation operation = 
				new UnpinCollectionOperation(
						collection
				);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;		
	}
	
	public OperationBucket createCollectionElementsDownloadOperationBucket(
			CollectionElement collectionElement,
			FilteredCollection collection
	) {
		// Owned by the collection without the flag, like the other buckets.
		CollectionElementsDownloadOperationBucket operationBucket = 
				new CollectionElementsDownloadOperationBucket(
						collectionElement,
						collection
				);
		this._applicationGraph.inject(operationBucket);					
		operationBucket.postConstruct();
		operationBucket.setOwner(collection);
		return operationBucket;		
	}	
	
	//---------------------------------------------------------------
	// Prefetch	
	//---------------------------------------------------------------
	
	public OperationList createPrefetchCardOperationsList(Card card) {
		// Receives this factory and is owned by the card's content element rather than the card. A
		// null card throws NullPointerException no later than the getContentElement() call.
		PrefetchCardOperationList prefetchCardOperationList =
				new PrefetchCardOperationList(
						card,
						this
				);
		this._applicationGraph.inject(prefetchCardOperationList);					
		prefetchCardOperationList.postConstruct();
		prefetchCardOperationList.setOwner(card.getContentElement());
		return prefetchCardOperationList;		
	}	
	
	
	//---------------------------------------------------------------
	// Other	
	//---------------------------------------------------------------	

	public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
		// Only graph injection happens here: postConstruct is not called and no owner is set. The
		// constructor takes no arguments.
		DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();
		this._applicationGraph.inject(operation);					
		return operation;
	}
	
	public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(
			Collection collection) {
		// Receives this factory and the shared-resource helper, and is owned by the collection
		// without the flag.
		CollectionSharedResourceUpdateCheckOperationBucket bucket = 
				new CollectionSharedResourceUpdateCheckOperationBucket(
						collection,
						this,
						_sharedResourceUtils
				);
		this._applicationGraph.inject(bucket);					
		bucket.postConstruct();
		bucket.setOwner(collection);
		return bucket;		
	}

	public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(
			Collection collection) {
		// Takes the same three constructor arguments as the bucket above. These two are the only
		// methods that pass _sharedResourceUtils.
		CollectionSharedResourceUpdateCheckOperation operation = 
				new CollectionSharedResourceUpdateCheckOperation(
						collection, 
						this, 
						_sharedResourceUtils
				);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(collection);
		return operation;			
	}

	public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(
			UnversionedReference<SharedResource> sharedResourceReference) {
		// The reference itself becomes the owner, set without the flag, in the same way as the
		// other reference-based update checks, except that those pass true.
		SharedResourceUpdateCheckOperation operation = 
				new SharedResourceUpdateCheckOperation(sharedResourceReference);
		this._applicationGraph.inject(operation);					
		operation.postConstruct();
		operation.setOwner(sharedResourceReference);
		return operation;			
	}		
}
