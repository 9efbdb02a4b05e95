/*
 * Builds, injects and initialises the app's model objects, and for most stored entity kinds first
 * looks for an existing database row before creating a new one. Each getOrCreate method holds a
 * per-kind lock of this class, and takes the entity class's DATABASE_LOCK only around the lookup,
 * so the lookup-then-create pair for one kind runs for one caller at a time. Most created objects
 * go through the same steps: construct, inject from the application graph, then postConstruct.
 * Shell descriptors, entity ids and hrefs are built from the settings service and HttpUtils, so
 * all three injected fields must be set before any method runs.
 */
package com.gt.gtint.free.model.factory;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.entitlement.EntitlementDescriptor;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionChunks;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.FilteredCollectionChunks;
import com.gt.gtint.free.model.FilteredCollectionData;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.PagedChunk;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.enums.EntityType;
import com.gt.gtint.free.model.joins.ArticleSharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicBannerSharedResource;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.model.preflight.PreflightPublication;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.BannerDescriptor;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.DynamicBannerDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.model.vo.PublicationDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.model.vo.SharedResourceDescriptor;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntityFactory {
	/**
	 * Used to inject every new model object; like the two fields below, it is set by the inject
	 * adapter after the constructor returns.
	 */
	@Inject
	ObjectGraph _applicationGraph;
	
	@Inject
	SettingsService _settingsService;

	@Inject
	HttpUtils _httpUtils;
	
	@Inject
	public EntityFactory() {}
	
	/**
	 * One monitor per kind. Each is held across both lookup and creation, so two threads asking
	 * for the same href cannot both miss the lookup and both create. Locks of different kinds do
	 * not exclude each other.
	 */
	private final Object _articleLock = new Object();
	private final Object _bannerLock = new Object();
	private final Object _dynamicBannerLock = new Object();
	private final Object _cardLock = new Object();
	private final Object _layoutCardTemplateLock = new Object();
	private final Object _collectionLock = new Object();
	private final Object _filteredCollectionDataLock = new Object();
	private final Object _filteredCollectionLock = new Object();
	private final Object _collectionElementLock = new Object();
    private final Object _layoutLock = new Object();
    private final Object _publicationLock = new Object();
    private final Object _preflightMasterAccountsLock = new Object();
    private final Object _sharedResourceLock = new Object();
    private final Object _articleSharedResourceLock = new Object();
	
	/**
	 * Dispatches on the runtime descriptor type. Null, or any descriptor type not listed, yields
	 * null. A CollectionDescriptor returns the filtered view rather than the raw Collection.
	 */
	public Entity<?> getOrCreateEntity(EntityDescriptor desc) {
		return 
				desc instanceof PublicationDescriptor ? getOrCreatePublication((PublicationDescriptor) desc) :
				desc instanceof ArticleDescriptor ? getOrCreateArticle((ArticleDescriptor) desc) :
				desc instanceof BannerDescriptor ? getOrCreateBanner((BannerDescriptor) desc) :
				desc instanceof DynamicBannerDescriptor ? getOrCreateDynamicBanner((DynamicBannerDescriptor) desc) :
				desc instanceof CollectionDescriptor ? getOrCreateFilteredCollection((CollectionDescriptor) desc) :
				desc instanceof LayoutDescriptor ? getOrCreateLayout((LayoutDescriptor) desc) :
				desc instanceof CardTemplateDescriptor ? getOrCreateCardTemplate((CardTemplateDescriptor) desc) : null;					
	}
	
	/**
	 * Checks a row's existence using the same "Type::::" + selfHref key the lookups use, without
	 * creating anything. Seven kinds are covered. Any other descriptor returns false, and a
	 * database error is logged and also reported as false.
	 */
	public boolean hasEntity(EntityDescriptor desc) {
		try {
			if (desc instanceof PublicationDescriptor) {
				synchronized (Publication.DATABASE_LOCK) {
					return Publication.getDao().idExists("Publication::::" + desc.selfHref);
				}
		    }
			if (desc instanceof ArticleDescriptor) {
				synchronized (Article.DATABASE_LOCK) {
					return Article.getDao().idExists("Article::::" + desc.selfHref);
				}
			}
			if (desc instanceof CollectionDescriptor) {
				synchronized (Collection.DATABASE_LOCK) {
					return Collection.getDao().idExists("Collection::::" + desc.selfHref);
				}
			}
			if (desc instanceof LayoutDescriptor) {
				synchronized (Layout.DATABASE_LOCK) {
					return Layout.getDao().idExists("Layout::::" + desc.selfHref);
				}
			}
			if (desc instanceof CardTemplateDescriptor) {
				synchronized (CardTemplate.DATABASE_LOCK) {
					return CardTemplate.getDao().idExists("CardTemplate::::" + desc.selfHref);
				}
			}
			if (desc instanceof BannerDescriptor) {
				synchronized (Banner.DATABASE_LOCK) {
					return Banner.getDao().idExists("Banner::::" + desc.selfHref);
				}
			}
			if (desc instanceof DynamicBannerDescriptor) {
				synchronized (DynamicBanner.DATABASE_LOCK) {
					return DynamicBanner.getDao().idExists("DynamicBanner::::" + desc.selfHref);
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Entity for the database");
		}
		return false;
	}
	
	/**
	 * Finds the unfiltered collection, then asks it whether it holds a filtered variant for this
	 * descriptor. Only filterable descriptors pass their visibility hash; the others pass null. A
	 * missing collection or a database error gives false.
	 */
	public boolean hasFilteredCollection(CollectionDescriptor desc) {
		try {
			synchronized (Collection.DATABASE_LOCK) {
			Collection unfilteredCollection = Collection.getDao().queryForId("Collection::::" + desc.selfHref);
			
			return unfilteredCollection != null ? unfilteredCollection.hasFilteredCollection(desc.isFilterable() ? desc.contentVisibilityResponse.hash : null) : false;			
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Collection for the database");
		}
		return false;
	}
	
	/**
	 * Builds a shell descriptor from a project id alone and always creates, with no lookup. The
	 * "self" link takes the configured publication href, while selfHref, which forms the database
	 * key, is the passed value. For projectId "p1", the name and publicationId are "p1" and
	 * entityId is "urn:p1".
	 */
	public Publication createPublication(String projectId, String selfHref) {
		PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
		
		shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
		LinkDescriptor ld = new LinkDescriptor();
		ld.name = "self";
		ld.href = _settingsService.getPublicationHref();
		shellPublicationDescriptor.links.put(ld.name, ld);

		shellPublicationDescriptor.isShell = true;
		shellPublicationDescriptor.name = projectId;
		shellPublicationDescriptor.entityId = "urn:" + projectId;
		shellPublicationDescriptor.publicationId = projectId;
		shellPublicationDescriptor.selfHref = selfHref;
		
		return createPublication(shellPublicationDescriptor);
	}

	/**
	 * A failed query is swallowed and treated as not found, so a database error leads to a new
	 * publication rather than an exception.
	 */
	public Publication getOrCreatePublication(PublicationDescriptor desc) {
		synchronized (_publicationLock) {
			Publication publication = null;
			synchronized (Publication.DATABASE_LOCK) {
				try {
					publication = Publication.getDao().queryForId("Publication::::" + desc.selfHref);
				} catch (SQLException e) {}
			}
			if (publication == null) {
				publication = createPublication(desc);
			}
			return publication;
		}
	}
	
	private Publication createPublication(PublicationDescriptor publicationDescriptor) {
		// The new publication is injected before postConstruct runs. Creation is serialized on the
		// same lock that getOrCreatePublication holds around its lookup.
		synchronized (_publicationLock) {
			// Java monitors are reentrant, so taking _publicationLock again when called from
			// getOrCreatePublication does not block.
			Publication newPublication = new Publication(publicationDescriptor);
			_applicationGraph.inject(newPublication);
			newPublication.postConstruct();
			return newPublication;
		}
	}
	
	/**
	 * Makes a shell article from its name. selfHref comes from the ARTICLE type, the name and the
	 * current device segment; entityId comes from generateEntityId, which is null for a null name.
	 */
	private Article createArticle(String entityName) {
		synchronized (_articleLock) {
			ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.isShell      = true;
			descriptor.selfHref     = _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName());
			descriptor.entityId     = generateEntityId(EntityType.ARTICLE, entityName);
			descriptor.name         = entityName;
	
			return createArticle(descriptor);
		}
	}
	
	/**
	 * The lookup key uses the same href recipe as createArticle(String), so a shell created
	 * earlier for the same name and segment is found on the next call. A null name skips the
	 * lookup and creates a shell whose entityId is null.
	 */
	public Article getOrCreateArticle(String entityName) {
		synchronized (_articleLock) {
			Article article = null;
			
			if (entityName != null) {
					synchronized (Article.DATABASE_LOCK) {
						try {
							article = Article.getDao().queryForId("Article::::" + _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName()));
						} catch (SQLException e) {}
					}
			}

			if (article == null) {
				article = createArticle(entityName);
			}
	
			return article;
		}
	}
	
	/**
	 * Takes no lock of its own; both callers already hold _articleLock.
	 */
	private Article createArticle(ArticleDescriptor articleDescriptor) {
		Article newArticle = new Article(articleDescriptor);
		_applicationGraph.inject(newArticle);
		newArticle.postConstruct();
		return newArticle;
	}

	/**
	 * Sideloaded descriptors skip the lookup, so each call creates a new Article even when a row
	 * with that href exists.
	 */
	public Article getOrCreateArticle(ArticleDescriptor articleDescriptor) {
		synchronized (_articleLock) {
			Article article = null;

			if (!articleDescriptor.isSideloaded) {
					synchronized (Article.DATABASE_LOCK) {
						try {
							article = Article.getDao().queryForId("Article::::" + articleDescriptor.selfHref);
						} catch (SQLException e) {}
					}
			}
			if (article == null) {
				article = createArticle(articleDescriptor);
			}

			return article;
		}
	}
	
	
	/**
	 * Unlocked; getOrCreateCollection calls it under _collectionLock and createSearch under
	 * _filteredCollectionLock.
	 */
	private Collection createCollection(CollectionDescriptor collectionDescriptor) {
		Collection newCollection = new Collection(collectionDescriptor);
		_applicationGraph.inject(newCollection);
		newCollection.postConstruct();
		return newCollection;
	}
	
	/**
	 * Pairs an unfiltered collection with given filter data, with no lookup and no lock.
	 */
	public FilteredCollection createFilteredCollection(Collection unfilteredCollection, FilteredCollectionData data) {	
		FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, data);
		_applicationGraph.inject(newCollection);
		newCollection.postConstruct();
		return newCollection;
	}
	
	public Collection getOrCreateCollection(CollectionDescriptor collectionDescriptor) {
		synchronized (_collectionLock) {
			Collection collection = null;
			if (!collectionDescriptor.isSideloaded) {
					synchronized (Collection.DATABASE_LOCK) {
						try {
							collection = Collection.getDao().queryForId("Collection::::" + collectionDescriptor.selfHref);
						} catch (SQLException e) {}
					}
				}
			if (collection == null) {
				collection = createCollection(collectionDescriptor);
			}
			return collection;
		}
	}
	
	/**
	 * Takes _filteredCollectionLock and then, inside getOrCreateCollection, _collectionLock,
	 * always in that order. The collection then picks or builds the variant that matches the
	 * descriptor.
	 */
	public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
		synchronized (_filteredCollectionLock) {
			return getOrCreateCollection(collectionDescriptor).getOrCreateFilteredCollection(collectionDescriptor);
		}
	}
	
	/**
	 * Builds a shell descriptor for a VIEW entity from its name. The lookup by href then happens
	 * in getOrCreateCollection, so repeated calls for the same name and segment reuse the stored
	 * collection.
	 */
	public FilteredCollection getOrCreateFilteredCollection(String entityName) {
		CollectionDescriptor collectionDescriptor = new CollectionDescriptor();
		collectionDescriptor.isShell      = true;
		collectionDescriptor.selfHref     = _httpUtils.createGetEntityHref(EntityType.VIEW, entityName, _settingsService.getSegmentName());
		collectionDescriptor.entityId     = generateEntityId(EntityType.VIEW, entityName);
		collectionDescriptor.name         = entityName;

		return getOrCreateFilteredCollection(collectionDescriptor);
	}

	/**
	 * Always builds a fresh Collection without a lookup, so each search gets its own object even
	 * for an href already stored.
	 */
	public FilteredCollection createSearch(CollectionDescriptor collectionDescriptor) {
		synchronized (_filteredCollectionLock) {
			return createCollection(collectionDescriptor).getOrCreateFilteredCollection(collectionDescriptor);
		}
	}
	
	private FilteredCollectionData createFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
		FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);
		_applicationGraph.inject(filteredCollectionData);
		filteredCollectionData.postConstruct();
		return filteredCollectionData;
	}
	
	/**
	 * Unlike the other lookups, the key is FilteredCollection.generateId(descriptor) rather than a
	 * "Type::::" + selfHref string. Sideloaded descriptors always get new data.
	 */
	public FilteredCollectionData getOrCreateFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
		synchronized (_filteredCollectionDataLock) {
			FilteredCollectionData data = null;
			if (!collectionDescriptor.isSideloaded) {
					synchronized (FilteredCollectionData.DATABASE_LOCK) {
						try {
							data = FilteredCollectionData.getDao().queryForId(FilteredCollection.generateId(collectionDescriptor));
						} catch (SQLException e) {}
					}
			}
			if (data == null) {
				data = createFilteredCollectionData(collectionDescriptor);
			}
			return data;
		}
	}
	
	
	private Banner createBanner(BannerDescriptor bannerDescriptor) {
		Banner newBanner = new Banner(bannerDescriptor);
		_applicationGraph.inject(newBanner);
		newBanner.postConstruct();
		return newBanner;
	}

	/**
	 * There is no sideloaded check here, so every descriptor is looked up first.
	 */
	public Banner getOrCreateBanner(BannerDescriptor bannerDescriptor) {
		synchronized (_bannerLock) {
			Banner banner = null;
				synchronized (Banner.DATABASE_LOCK) {
					try {
						banner = Banner.getDao().queryForId("Banner::::" + bannerDescriptor.selfHref);
					} catch (SQLException e) {}
				}
			if (banner == null) {
				banner = createBanner(bannerDescriptor);
			}
			return banner;
		}
	}
	
	private Banner createBanner(String entityName) {
		synchronized (_bannerLock) {
			BannerDescriptor descriptor = new BannerDescriptor();
			descriptor.isShell      = true;
			descriptor.selfHref     = _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName());
			descriptor.entityId     = generateEntityId(EntityType.BANNER, entityName);
			descriptor.name         = entityName;
	
			return createBanner(descriptor);
		}
	}
	
	/**
	 * Uses the same href recipe as createBanner(String), so a shell created earlier for this name
	 * and segment is returned instead of a second one.
	 */
	public Banner getOrCreateBanner(String entityName) {
		synchronized (_bannerLock) {
			Banner banner = null;
			
			if (entityName != null) {
					synchronized (Article.DATABASE_LOCK) {
						try {
							banner = Banner.getDao().queryForId("Banner::::" + _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName()));
						} catch (SQLException e) {}
					}
			}

			if (banner == null) {
				banner = createBanner(entityName);
			}
	
			return banner;
		}
	}
	
	
	private DynamicBanner createDynamicBanner(String entityName) {
		synchronized (_dynamicBannerLock) {
			DynamicBannerDescriptor descriptor = new DynamicBannerDescriptor();
			descriptor.isShell      = true;
			descriptor.selfHref     = _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName());
			descriptor.entityId     = generateEntityId(EntityType.DYNAMIC_BANNER, entityName);
			descriptor.name         = entityName;
	
			return createDynamicBanner(descriptor);
		}
	}
	
	/**
	 * A null name skips the lookup and creates a shell with a null entityId; otherwise the key
	 * matches the one createDynamicBanner(String) builds.
	 */
	public DynamicBanner getOrCreateDynamicBanner(String entityName) {
		synchronized (_dynamicBannerLock) {
			DynamicBanner dynamicBanner = null;
			
			if (entityName != null) {
					synchronized (DynamicBanner.DATABASE_LOCK) {
						try {
							dynamicBanner = DynamicBanner.getDao().queryForId("DynamicBanner::::" + _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName()));
						} catch (SQLException e) {}
					}
			}
			if (dynamicBanner == null) {
				dynamicBanner = createDynamicBanner(entityName);
			}
	
			return dynamicBanner;
		}
	}

	private DynamicBanner createDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
		DynamicBanner newDynamicBanner = new DynamicBanner(dynamicBannerDescriptor);
		_applicationGraph.inject(newDynamicBanner);
		newDynamicBanner.postConstruct();
		return newDynamicBanner;
	}

	/**
	 * Same pattern as getOrCreateArticle(ArticleDescriptor): sideloaded descriptors always produce
	 * a new object.
	 */
	public DynamicBanner getOrCreateDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
		synchronized (_dynamicBannerLock) {
			DynamicBanner dynamicBanner = null;

			if (!dynamicBannerDescriptor.isSideloaded) {
					synchronized (DynamicBanner.DATABASE_LOCK) {
						try {
							dynamicBanner = DynamicBanner.getDao().queryForId("DynamicBanner::::" + dynamicBannerDescriptor.selfHref);
						} catch (SQLException e) {}
					}
			}
			if (dynamicBanner == null) {
				dynamicBanner = createDynamicBanner(dynamicBannerDescriptor);
			}

			return dynamicBanner;
		}
	}

	private Layout createLayout(LayoutDescriptor layoutDescriptor) {
		Layout newLayout = new Layout(layoutDescriptor);
		_applicationGraph.inject(newLayout);
		newLayout.postConstruct();
		return newLayout;
	}	
	
	/**
	 * Lookup and creation both happen under _layoutLock; the result is returned after the lock is
	 * released.
	 */
	public Layout getOrCreateLayout(LayoutDescriptor layoutDescriptor) {
		Layout layout = null;
		synchronized (_layoutLock) {
			synchronized (Layout.DATABASE_LOCK) {
				try {
					layout = Layout.getDao().queryForId("Layout::::" + layoutDescriptor.selfHref);
				} catch (SQLException e) {}
			}
			if (layout == null) layout = createLayout(layoutDescriptor);
		}
		return layout;
	}
	
	/**
	 * Looked up by "SharedResource::::" + selfHref; a miss or a database error creates a new one.
	 */
	public SharedResource getOrCreateSharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
		SharedResource sharedResource = null;
		synchronized (_sharedResourceLock) {
			synchronized (SharedResource.DATABASE_LOCK) {
				try {
					sharedResource = SharedResource.getDao().queryForId("SharedResource::::" + sharedResourceDescriptor.selfHref);
				} catch (SQLException e) {}
			}
			if (sharedResource == null) sharedResource = createSharedResource(sharedResourceDescriptor);
		}
		return sharedResource;
	}
	
	private SharedResource createSharedResource(SharedResourceDescriptor descriptor) {
		SharedResource newSharedResource = new SharedResource(descriptor);
		_applicationGraph.inject(newSharedResource);
		newSharedResource.postConstruct();
		return newSharedResource;
	}
	
	/**
	 * The join objects here have no lookup, so every call creates a new one.
	 */
	public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResourceRef) {
		ArticleSharedResource articleSharedResource = new ArticleSharedResource(article, resource, sharedResourceRef);
		_applicationGraph.inject(articleSharedResource);
		articleSharedResource.postConstruct();
		return articleSharedResource;
	}
	
	public DynamicBannerSharedResource createDynamicBannerSharedResource(DynamicBanner dynamicBanner, Resource resource, UnversionedReference<SharedResource> sharedResourceRef) {
		DynamicBannerSharedResource dynamicBannerSharedResource = new DynamicBannerSharedResource(dynamicBanner, resource, sharedResourceRef);
		_applicationGraph.inject(dynamicBannerSharedResource);
		dynamicBannerSharedResource.postConstruct();
		return dynamicBannerSharedResource;
	}
	
	/**
	 * Differs from createCollectionElementForSideloading only in passing a sortValue, a
	 * cardTemplate and true as the last argument, and in taking no lock.
	 */
	public CollectionElement createCollectionElement(Collection collection, ContentElement<?> contentElement, int chunkId, int chunkIndex, String sortValue, CardTemplate cardTemplate) {
		CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, chunkIndex, sortValue, cardTemplate, true);
		_applicationGraph.inject(collectionElement);
		collectionElement.postConstruct();
		return collectionElement;
	}
	
	public CollectionElement createCollectionElementForSideloading(Collection collection, ContentElement<?> contentElement, int chunkId, int chunkIndex) {
		synchronized (_collectionElementLock) {
			CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, chunkIndex, null, null, false);
			_applicationGraph.inject(collectionElement);
			collectionElement.postConstruct();
			return collectionElement;
		}
	}	
	
	private CardTemplate createCardTemplate(CardTemplateDescriptor desc) {
		CardTemplate cardTemplate = new CardTemplate(desc);
		_applicationGraph.inject(cardTemplate);
		cardTemplate.postConstruct();
		return cardTemplate;
	}
	
	/**
	 * Looked up by "CardTemplate::::" + selfHref; the lookup and any creation both happen under
	 * _cardLock.
	 */
	public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc) {
		synchronized (_cardLock) {
			CardTemplate cardTemplate = null;
				synchronized (CardTemplate.DATABASE_LOCK) {
					try {
						cardTemplate = CardTemplate.getDao().queryForId("CardTemplate::::" + desc.selfHref);
					} catch (SQLException e) {}
				}
			if (cardTemplate == null) cardTemplate = createCardTemplate(desc);
			return cardTemplate;
		}
	}
	
	private LayoutCardTemplate createLayoutCardTemplate(Layout layout, CardTemplate template) {
		LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, template);
		_applicationGraph.inject(newLayoutCardTemplate);
		newLayoutCardTemplate.postConstruct();
		return newLayoutCardTemplate;
	}
	
	/**
	 * This join has no string id, so it is found by its layoutId and cardTemplateId columns and
	 * the first match is used. A miss or a query error creates a new pair.
	 */
	public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate template) {
		synchronized (_layoutCardTemplateLock) {
			LayoutCardTemplate layoutCardTemplate = null;
			synchronized(LayoutCardTemplate.DATABASE_LOCK) {
				try {
					layoutCardTemplate = LayoutCardTemplate.getDao().queryBuilder()
										     						.where()
										     						.eq("layoutId", layout)
										     						.and()
										     						.eq("cardTemplateId", template)
										     						.queryForFirst();
				} catch (SQLException e) {}
			}
			if (layoutCardTemplate == null) layoutCardTemplate = createLayoutCardTemplate(layout, template);
			return layoutCardTemplate;
		}
	}	
	
	/**
	 * Unlike most products here, this object is neither injected nor given postConstruct.
	 */
	public FilteredCollectionChunks createFilteredCollectionChunks(CollectionChunks unfilteredCollectionChunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
		return new FilteredCollectionChunks(unfilteredCollectionChunks, visibilityMap, signalFactory);
	}
	
	/**
	 * Injected but not given postConstruct.
	 */
	public CollectionChunks createCollectionChunks(Collection collection) {
		CollectionChunks chunks = new CollectionChunks(collection);
		_applicationGraph.inject(chunks);
		return chunks;
	}
	
	/**
	 * Shared first step for both public overloads: construct, inject, postConstruct, then persist
	 * once so the chunk is stored before init runs. A persist failure is logged and the chunk is
	 * still returned.
	 */
	private PagedChunk createSignalingChunk(CollectionChunks chunks) {
		PagedChunk chunk = new PagedChunk(chunks, true);
		_applicationGraph.inject(chunk);
		chunk.postConstruct();
		try {
			chunk.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
		}
		return chunk;
	}
	
	/**
	 * Persists a second time after init so the stored row includes the state that init sets from
	 * the descriptor.
	 */
	public PagedChunk createSignalingChunk(CollectionChunks chunks, ElementsDescriptor desc) {
		PagedChunk chunk = createSignalingChunk(chunks);
		chunk.init(desc);
		try {
			chunk.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
		}
		return chunk;
	}
	
	/**
	 * Same two-step persist as the descriptor overload, but init takes already built elements.
	 */
	public PagedChunk createSignalingChunk(CollectionChunks chunks, List<CollectionElement> elements) {
		PagedChunk chunk = createSignalingChunk(chunks);
		chunk.init(elements);
		try {
			chunk.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, "Persist PagedChunk failed.");
		}
		return chunk;		
	}
	
	public Entitlement createEntitlement(EntitlementDescriptor entitlementDescriptor) {
		Entitlement entitlement = new Entitlement(entitlementDescriptor);
		_applicationGraph.inject(entitlement);
		entitlement.postConstruct();
		return entitlement;
	}
	
	/**
	 * Passes a null descriptor and skips postConstruct, unlike createEntitlement.
	 */
	public Entitlement createNonEntitlement() {
		Entitlement entitlement = new Entitlement(null);
		_applicationGraph.inject(entitlement);
		return entitlement;
	}
	
	public <T extends Entity> UnversionedReference<T> createUnversionedReference(String entityId, T currentVersion) {
		UnversionedReference<T> ref = new UnversionedReference<T>(entityId, currentVersion);
		_applicationGraph.inject(ref);
		ref.postConstruct();
		return ref;
	}

	/**
	 * Looked up by the raw entity id. An existing reference is returned even when currentVersion
	 * is null. With no row and no currentVersion it returns null, and a database error also yields
	 * null, so callers must handle null.
	 */
	public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T currentVersion) {
		synchronized (UnversionedReference.DATABASE_LOCK) {
			try {
				UnversionedReference<T> reference = (UnversionedReference<T>) UnversionedReference.getDao().queryForId(entityId);
				if (reference != null) return reference;
				if (currentVersion == null) return null;

				reference = createUnversionedReference(entityId, currentVersion);
				return reference;
			} catch (SQLException e) {}
			return null;
		}
	}
	
	public MasterAccount createMasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
		MasterAccount masterAccount = new MasterAccount(id, title, permissions, publications);
		_applicationGraph.inject(masterAccount);
		masterAccount.postConstruct();
		return masterAccount;
	}
	/**
	 * Plain construction, with no injection and no postConstruct.
	 */
	public PreflightPublication createPreflightPublication(String id, String title, String name, String publicationLink, ArrayList<String> permissions) {
		return new PreflightPublication(id, title, name, publicationLink, permissions);
	}
    /**
     * Returns null if the query fails. A non-empty result is sorted in place by MasterAccount's
     * natural order, and an empty list is returned as is.
     */
    public List<MasterAccount> getPreflightMasterAccounts() {
    	synchronized (_preflightMasterAccountsLock) {
	        List<MasterAccount> accounts = null;
	        
	        synchronized (MasterAccount.DATABASE_LOCK) {
				try {
					accounts = MasterAccount.getDao().queryForAll();
				} catch (SQLException e) {}     	
			}
	        
	        if (accounts != null && !accounts.isEmpty()) Collections.sort(accounts);
	        
	        return accounts;
    	}
    }
	

	/**
	 * Expects an id made of exactly four colon-separated parts, the shape generateEntityId
	 * produces. For "urn:p1:article:foo", projectId is "p1", the type is parsed from "article" and
	 * entityName is "foo". Any other part count, such as a name containing a colon, returns null.
	 */
	public String generateVersionedHref(String entityId, String version) {
		String s = null;
		
		String[] stringTokens = entityId.split(":");
		if (stringTokens != null && stringTokens.length == 4) {
			String projectId = stringTokens[1];
			EntityType type = EntityType.parse(stringTokens[2]);
			String entityName = stringTokens[3];

			Map<String, String> vars = new HashMap<String, String>();
			vars.put("publicationId", projectId);
			vars.put("entityType", type.toEdsIdString().toLowerCase());
			vars.put("entityName", entityName);
			vars.put("deviceSegment", _settingsService.getSegmentName());
			vars.put("version", version);
			
			s = _httpUtils.expandTemplates("/publication/{publicationId}/{entityType}/{entityName};version={version}?deviceSegment={deviceSegment}", vars);

			// Only VIEW hrefs get the embed-all parameter added after template expansion.
			if (type == EntityType.VIEW) {
				s = _httpUtils.includeEmbedAllParam(s);
			}
			
		}
		return s;
	}
	
	/**
	 * Returns null if the type or the name is null. For project "p1" and name "foo", the result
	 * has the form urn:p1:<lowercased type id>:foo. That four-part shape is what
	 * generateVersionedHref splits back apart.
	 */
	public String generateEntityId(EntityType type, String entityName) {
		String s = null;
		
		if (type != null && entityName != null) {
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("publicationId", _settingsService.getProjectId());
			vars.put("entityType", type.toEdsIdString().toLowerCase());
			vars.put("entityName", entityName);

			s = _httpUtils.expandTemplates("urn:{publicationId}:{entityType}:{entityName}", vars);
		}
		return s;
	}
	
	
}
