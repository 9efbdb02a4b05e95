/*
 * Adds the metadata shared by all content to Entity. The constructor fills the fields from a
 * ContentDescriptor, updateWith merges them field by field, and every getter reads them under the
 * entity's read lock. The thumbnail and the social-sharing URL are derived from the descriptor's
 * links. Entitlement checks go through the injected entitlement service, keyed by the product ids.
 * Refresh, offer and purchase operations start on the entity's executor; a refresh reuses a
 * running operation of the same kind.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.vo.ContentDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.PurchaseOperation;
import com.gt.gtint.free.operation.RefreshEntitlementsOperation;
import com.gt.gtint.free.operation.RefreshOffersOperation;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.ModificationKey;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of everything that can be an element of a collection (article, collection, banner, dynamic banner): its
 * display metadata, thumbnail, product ids, and the entitlement and purchase hooks.
 */
public class ContentElement<T extends ContentElement> extends Entity<T> {

	/**
	 * Field-injected; isEntitled and hasEntitlement need it set before they are called.
	 */
	@Inject EntitlementService _entitlementService;

	@DatabaseField(columnName = "title")
	protected String _title;
	@DatabaseField(columnName = "shortTitle")
	protected String _shortTitle;
	@DatabaseField(columnName = "abstract")
	protected String _abstract;
	@DatabaseField(columnName = "shortAbstract")
	protected String _shortAbstract;
	@DatabaseField(columnName = "category")
	protected String _category;
	@DatabaseField(columnName = "department")
	protected String _department;
	@DatabaseField(columnName = "author")
	protected String _author;
	@DatabaseField(columnName = "authorUrl")
	protected String _authorUrl;
	@DatabaseField(columnName = "importance")
	protected String _importance;
	@DatabaseField(columnName = "advertiser")
	protected String _advertiser;
	/**
	 * Stored as one serialized column; the field is declared as ArrayList because the stored type
	 * has to be Serializable, and List is not.
	 */
	@DatabaseField(columnName = "keywords", dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> _keywords;
	@DatabaseField(columnName = "isAd")
	protected boolean _isAd;
	@DatabaseField(columnName = "thumbnailHref", dataType = DataType.SERIALIZABLE)
	protected DynamicSizedImageHref _thumbnailHref;
	@DatabaseField(columnName = "socialSharingUrl")
	protected String _socialSharingUrl;
	@DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
	protected ArrayList<String> _productIds;

	/**
	 * Makes the look-up-then-start steps in refreshEntitlements and refreshOffers atomic, so two
	 * callers cannot start two operations of the same kind; purchase does not take it.
	 */
	private final Object _entitlementOperationLock = new Object();

	protected ContentElement() {
		super();
	}

	protected ContentElement(ContentDescriptor desc) {
		super(desc);
		_title = desc.title;
		_shortTitle = desc.shortTitle;
		_abstract = desc.abstract_;
		_shortAbstract = desc.shortAbstract;
		_category = desc.category;
		_department = desc.department;
		_author = desc.author;
		_authorUrl = desc.authorUrl;
		_importance = desc.importance;
		_advertiser = desc.advertiser;
		// The descriptor's lists are copied, so later changes to the descriptor do not reach this
		// entity.
		_keywords = desc.keywords == null ? null : new ArrayList<String>(desc.keywords);
		// A missing isAd counts as false.
		_isAd = desc.isAd != null && desc.isAd;
		_productIds = desc.productIds == null ? null : new ArrayList<String>(desc.productIds);
		_thumbnailHref = getThumbnailHref(desc);
		_socialSharingUrl = getSocialSharingUrl(desc);
	}

	/**
	 * Null when the links map, the thumbnail link or its href is missing.
	 */
	private static DynamicSizedImageHref getThumbnailHref(ContentDescriptor desc) {
		if (desc.links != null) {
			LinkDescriptor link = desc.links.get("thumbnail");
			if (link != null && link.href != null) {
				return new DynamicSizedImageHref(link);
			}
		}
		return null;
	}

	/**
	 * The explicit socialSharingUrl field takes precedence over the socialSharing link; a link
	 * with no href gives null.
	 */
	private static String getSocialSharingUrl(ContentDescriptor desc) {
		if (desc.socialSharingUrl != null) {
			return desc.socialSharingUrl;
		}
		if (desc.links != null) {
			LinkDescriptor link = desc.links.get("socialSharing");
			if (link != null) {
				return link.href;
			}
		}
		return null;
	}

	/**
	 * Loads the content element of the given type name ("Article", "Banner", "DynamicBanner", ...) by id.
	 */
	public static ContentElement<?> queryById(String id, String typeName) throws SQLException {
		// Null both when no row exists and when the loaded entity is not a ContentElement.
		Entity<?> entity = Entity.queryForId(id, typeName);
		return entity instanceof ContentElement ? (ContentElement<?>) entity : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		// The write lock is taken here and again inside super.updateWith. ReentrantReadWriteLock
		// lets the same thread take it again, so the base fields and the content fields change in
		// one locked step.
		_writeLock.lock();
		final List<PropertyChange<T>> changes;
		try {
			// The base call always suppresses its own signal, so listeners get one dispatch
			// holding base and content changes together; an invalid key throws here before any
			// content field changes.
			changes = super.updateWith(key, caller, desc, true);
			if (desc instanceof ContentDescriptor) {
				final ContentDescriptor cd = (ContentDescriptor) desc;
				// Every field follows one rule: a null descriptor value leaves the field as it is,
				// and only a different value is applied and recorded with its old and new values.
				// For example, title "A" against a null descriptor title gives no change, while
				// "A" against "B" records a change from A to B.
				if (cd.title != null && !cd.title.equals(_title)) {
					changes.add(new PropertyChange<T>((T) this, "title", _title, cd.title, caller));
					_title = cd.title;
				}
				if (cd.shortTitle != null && !cd.shortTitle.equals(_shortTitle)) {
					changes.add(new PropertyChange<T>((T) this, "shortTitle", _shortTitle, cd.shortTitle, caller));
					_shortTitle = cd.shortTitle;
				}
				if (cd.abstract_ != null && !cd.abstract_.equals(_abstract)) {
					changes.add(new PropertyChange<T>((T) this, "abstract", _abstract, cd.abstract_, caller));
					_abstract = cd.abstract_;
				}
				if (cd.shortAbstract != null && !cd.shortAbstract.equals(_shortAbstract)) {
					changes.add(new PropertyChange<T>((T) this, "shortAbstract", _shortAbstract, cd.shortAbstract, caller));
					_shortAbstract = cd.shortAbstract;
				}
				if (cd.category != null && !cd.category.equals(_category)) {
					changes.add(new PropertyChange<T>((T) this, "category", _category, cd.category, caller));
					_category = cd.category;
				}
				if (cd.department != null && !cd.department.equals(_department)) {
					changes.add(new PropertyChange<T>((T) this, "department", _department, cd.department, caller));
					_department = cd.department;
				}
				if (cd.author != null && !cd.author.equals(_author)) {
					changes.add(new PropertyChange<T>((T) this, "author", _author, cd.author, caller));
					_author = cd.author;
				}
				if (cd.authorUrl != null && !cd.authorUrl.equals(_authorUrl)) {
					changes.add(new PropertyChange<T>((T) this, "authorUrl", _authorUrl, cd.authorUrl, caller));
					_authorUrl = cd.authorUrl;
				}
				if (cd.importance != null && !cd.importance.equals(_importance)) {
					changes.add(new PropertyChange<T>((T) this, "importance", _importance, cd.importance, caller));
					_importance = cd.importance;
				}
				if (cd.advertiser != null && !cd.advertiser.equals(_advertiser)) {
					changes.add(new PropertyChange<T>((T) this, "advertiser", _advertiser, cd.advertiser, caller));
					_advertiser = cd.advertiser;
				}
				if (cd.keywords != null && !cd.keywords.equals(_keywords)) {
					// The change records the descriptor's own list, while the field receives a
					// copy of it.
					changes.add(new PropertyChange<T>((T) this, "keywords", _keywords, cd.keywords, caller));
					_keywords = new ArrayList<String>(cd.keywords);
				}
				// The Boolean is unboxed against the primitive field; null means the field is left
				// as it is.
				if (cd.isAd != null && cd.isAd != _isAd) {
					changes.add(new PropertyChange<T>((T) this, "isAd", _isAd, cd.isAd, caller));
					_isAd = cd.isAd;
				}
				if (cd.productIds != null && !cd.productIds.equals(_productIds)) {
					changes.add(new PropertyChange<T>((T) this, "productIds", _productIds, cd.productIds, caller));
					_productIds = new ArrayList<String>(cd.productIds);
				}
				// Thumbnails are compared by their hrefs for all sizes, so a new
				// DynamicSizedImageHref with the same hrefs counts as unchanged, and a missing
				// thumbnail link keeps the old value.
				final DynamicSizedImageHref thumbnail = getThumbnailHref(cd);
				if (thumbnail != null && (_thumbnailHref == null
						|| !thumbnail.getHrefsForAllSizes().equals(_thumbnailHref.getHrefsForAllSizes()))) {
					changes.add(new PropertyChange<T>((T) this, "thumbnailHref", _thumbnailHref, thumbnail, caller));
					_thumbnailHref = thumbnail;
				}
				final String socialSharingUrl = getSocialSharingUrl(cd);
				if (socialSharingUrl != null && !socialSharingUrl.equals(_socialSharingUrl)) {
					changes.add(new PropertyChange<T>((T) this, "socialSharingUrl", _socialSharingUrl, socialSharingUrl, caller));
					_socialSharingUrl = socialSharingUrl;
				}
			}
			if (!changes.isEmpty()) {
				// Clears the persisted flag so that the next persist writes the row.
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		// Dispatched after the write lock is released, so listeners reading the getters do not
		// wait on this update.
		if (!changes.isEmpty() && !suppressChangeSignal) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	// ---------------- Metadata ----------------

	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	public String getShortTitle() {
		_readLock.lock();
		try {
			return _shortTitle;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAbstract() {
		_readLock.lock();
		try {
			return _abstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getShortAbstract() {
		_readLock.lock();
		try {
			return _shortAbstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getCategory() {
		_readLock.lock();
		try {
			return _category;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDepartment() {
		_readLock.lock();
		try {
			return _department;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthor() {
		_readLock.lock();
		try {
			return _author;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthorUrl() {
		_readLock.lock();
		try {
			return _authorUrl;
		} finally {
			_readLock.unlock();
		}
	}

	public String getImportance() {
		_readLock.lock();
		try {
			return _importance;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdvertiser() {
		_readLock.lock();
		try {
			return _advertiser;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns the stored list itself, not a copy; changing it changes the entity without a change
	 * signal.
	 */
	public List<String> getKeywords() {
		_readLock.lock();
		try {
			return _keywords;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isAd() {
		_readLock.lock();
		try {
			return _isAd;
		} finally {
			_readLock.unlock();
		}
	}

	public DynamicSizedImageHref getDynamicThumbnailHref() {
		_readLock.lock();
		try {
			return _thumbnailHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSocialSharingUrl() {
		_readLock.lock();
		try {
			return _socialSharingUrl;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The same stored list as the field, and also the key handed to the entitlement service.
	 */
	public List<String> getProductIds() {
		_readLock.lock();
		try {
			return _productIds;
		} finally {
			_readLock.unlock();
		}
	}

	// ---------------- Entitlement ----------------

	/**
	 * True only when the entitlement service holds an actual entitlement for this element's product ids.
	 */
	public boolean isEntitled() {
		return isEntitled(false);
	}

	/**
	 * The flag is passed to the service unchanged; only a returned entitlement whose
	 * isEntitlement() is true counts.
	 */
	public boolean isEntitled(boolean allowNoEntitlementWhenEntitledCnsIsNotAvailable) {
		final Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds(), allowNoEntitlementWhenEntitledCnsIsNotAvailable);
		return entitlement != null && entitlement.isEntitlement();
	}

	/**
	 * True when the entitlement service already knows this element's entitlement state (entitled or not).
	 */
	public boolean hasEntitlement() {
		// Uses the service's overload without the flag; a stored "not entitled" state also makes
		// this true.
		return _entitlementService.getExistingEntitlement(getProductIds()) != null;
	}

	public RefreshEntitlementsOperation refreshEntitlements() {
		synchronized (_entitlementOperationLock) {
			// Returns any RefreshEntitlementsOperation already among this entity's current
			// operations instead of starting another one.
			for (Operation<?> operation : getCurrentOperations().values()) {
				if (operation instanceof RefreshEntitlementsOperation) {
					return (RefreshEntitlementsOperation) operation;
				}
			}
			final RefreshEntitlementsOperation operation = _operationFactory.createRefreshEntitlementsOperation(this);
			startOperation(operation);
			return operation;
		}
	}

	public RefreshOffersOperation refreshOffers() {
		synchronized (_entitlementOperationLock) {
			// Same reuse rule as refreshEntitlements, applied to offers.
			for (Operation<?> operation : getCurrentOperations().values()) {
				if (operation instanceof RefreshOffersOperation) {
					return (RefreshOffersOperation) operation;
				}
			}
			final RefreshOffersOperation operation = _operationFactory.createRefreshOffersOperation(this);
			startOperation(operation);
			return operation;
		}
	}

	public PurchaseOperation purchase(String productId, DpsActivity activity) {
		// Purchases are never deduplicated; each call creates and starts a new operation.
		final PurchaseOperation operation = _operationFactory.createPurchaseOperation(this, productId, activity);
		startOperation(operation);
		return operation;
	}

	/**
	 * A freshly created operation is not expected to be started twice. The exception is only
	 * logged, and the caller still receives the operation.
	 */
	private void startOperation(Operation<?> operation) {
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
		}
	}
}
