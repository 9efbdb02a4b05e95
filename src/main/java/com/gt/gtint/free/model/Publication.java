/*
 * Models a publication as an entity stored by ORMLite: its links, search and social-sharing flags,
 * title, and a foreign reference to the element that holds its top-level content collection. The
 * descriptor constructor copies these values from parsed data. postConstruct, which needs the
 * injected factory, then adds the object to the DAO cache and builds and saves the top-level
 * content. updateWith compares a newer descriptor with the fields under the write lock, records
 * each difference as a PropertyChange, and signals them all together once the lock is released.
 * Getters read under the read lock, and the top-level element is reloaded from the database once,
 * on first access.
 */
package com.gt.gtint.free.model;

import com.google.common.base.Objects;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.ContentDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.model.vo.PublicationDescriptor;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The entry point to a content provider's content. It holds the publication's
 * links and the element that leads to its top level content.
 */
@DatabaseTable
public class Publication extends Entity<Publication> {
    /**
     * Set by the static injection adapter; getDao dereferences it, so it must be injected before
     * the first DAO call.
     */
    @Inject static PersistenceManager _persistenceManager;

    // Used by ORMLite
    static Dao<Publication, String> _dao = null;
    /**
     * Handed to the base class through getDatabaseLock; one object shared by every Publication
     * instance.
     */
    public static final Object DATABASE_LOCK = new Object();
    /**
     * Creates the DAO on the first call and returns that same instance on later calls.
     */
    public static Dao<Publication,String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Publication.class, "Publication");
        }
        return _dao;
    }

    /**
     * Set by the inject adapter; the parser backs jsonToDescriptor, and the factory backs
     * postConstruct and updateWith.
     */
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject EntityFactory _entityFactory;

    @DatabaseField(columnName="getEntityHref")
    private String _getEntityHref = null;

    @DatabaseField(columnName="searchHref")
    private String _searchHref = null;

    @DatabaseField(columnName="isSearchEnabled")
    private boolean _isSearchEnabled;

    @DatabaseField(columnName="isSocialSharingEnabled")
    private boolean _isSocialSharingEnabled;

    /**
     * Stored as a foreign key, so a row read back fills only the element's id; getTopLevelContent
     * replaces it with the full row on first access.
     */
    @DatabaseField(columnName="topLevelContent", foreign=true)
    private CollectionElement _topLevelContent;
    /**
     * Starts false, so objects read from the database reload their element once; the descriptor
     * constructor sets it to true because it builds that element itself.
     */
    private AtomicBoolean _hasLoadedTopLevelContent = new AtomicBoolean(false);
    /**
     * Not persisted. Only the descriptor constructor sets it, so it is null on objects loaded from
     * the database; postConstruct and isSimilar read it.
     */
    private ContentDescriptor _topLevelContentDescriptor = null;

    @DatabaseField(columnName="title")
    private String _title;

    @DatabaseField(columnName="logo")
    private String _logoHref;

    @DatabaseField(columnName="pushEndpointHref")
    private String _pushEndpointHref;

    // Used by ORMLite
    Publication()  {}

    // ---------------- MUTABLE METHODS ----------------------------

    public Publication(PublicationDescriptor desc)  {
        super(desc);
        _title = desc.title;
        _isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);
        _hasLoadedTopLevelContent.set(true);

        // Each link is optional; a missing key leaves the matching field at its initial value.
        if (desc.links != null) {
            Map<String, LinkDescriptor> links = desc.links;
            if (links.containsKey("getEntity")) {
                _getEntityHref = links.get("getEntity").href;
            }
            if (links.containsKey("logo")) {
                _logoHref = desc.links.get("logo").href;
            }
            if (links.containsKey("search")) {
                _searchHref = desc.links.get("search").href;
            }
            if (links.containsKey("registerDeviceForPushNotifications")) {
                _pushEndpointHref = desc.links.get("registerDeviceForPushNotifications").href;
            }
        }

        _isSearchEnabled = getIsSearchEnabledFromDesc(desc);

        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        // A missing top-level content is logged only for descriptors that are not marked as
        // shells.
        if (_topLevelContentDescriptor == null) {
            if (!desc.isShell) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
        }
        else {
            // Puts this publication's id on the descriptor before postConstruct passes it to the
            // entity factory.
            _topLevelContentDescriptor.publicationId = getId();
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Registers this instance in the DAO's object cache under its id; a failure is only
        // logged, and setup continues with the top-level content.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Publication.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Publication to the ModelObjectCache");
        }

        // Only objects built from a descriptor get here, because objects loaded from the database
        // have no descriptor.
        if (_topLevelContentDescriptor != null) {
            Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
            _topLevelContent = _entityFactory.createCollectionElement(null, collection, -1, 0, null, null);

            try {
                // Saves the collection first, then the element that refers to it; if either save
                // fails, the error is logged and the in-memory element is kept.
                collection.persist();
                _topLevelContent.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
            }
        }
    }

    @Override
    public String getType() {
        return "Publication";
    }

    @Override
    public List<PropertyChange<Publication>> updateWith(
            ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal)  {
        // Any other descriptor type is rejected before the lock is taken.
        if (!(desc instanceof PublicationDescriptor))
            throw new IllegalArgumentException("You must provide an PublicationDescriptor to update a Publication");
        PublicationDescriptor publicationDescriptor = (PublicationDescriptor)desc;

        _writeLock.lock();
        final List<PropertyChange<Publication>> changes;
        try {
            // Passing true stops the base class from signalling, so base and publication changes
            // go out together in the single dispatch at the end.
            changes = super.updateWith(key, caller, desc, true);
            // A null title in the descriptor means no change; only a non-null title that differs
            // is recorded and applied.
            if (publicationDescriptor.title != null && !publicationDescriptor.title.equals(_title))  {
                changes.add(new PropertyChange<Publication>(this, "title", _title, publicationDescriptor.title, caller));
                _title = publicationDescriptor.title;
            }

            // Compares the descriptor's Boolean with the autoboxed field, so a null flag leaves
            // the field as it is. Example: field false, descriptor TRUE records false to true.
            if (publicationDescriptor.socialSharingEnabled != null &&
                    !publicationDescriptor.socialSharingEnabled.equals(_isSocialSharingEnabled))  {
                changes.add(new PropertyChange<Publication>(
                        this,
                        "isSocialSharingEnabled",
                        _isSocialSharingEnabled,
                        publicationDescriptor.socialSharingEnabled,
                        caller));
                _isSocialSharingEnabled = publicationDescriptor.socialSharingEnabled;
            }

            if (publicationDescriptor.links != null) {
                Map<String, LinkDescriptor> links = publicationDescriptor.links;
                if (links.containsKey("getEntity")) {
                    final String getEntityHref = publicationDescriptor.links.get("getEntity").href;
                    if (!getEntityHref.equals(_getEntityHref))  {
                        changes.add(new PropertyChange<Publication>(this, "getEntityHref", _getEntityHref, getEntityHref, caller));
                        _getEntityHref = getEntityHref;
                    }
                    if (links.containsKey("search")) {
                        final String searchHref = publicationDescriptor.links.get("search").href;
                        if (!searchHref.equals(_searchHref))  {
                            changes.add(new PropertyChange<Publication>(this, "searchHref", _searchHref, searchHref, caller));
                            _searchHref = searchHref;
                        }
                    }
                    if (links.containsKey("registerDeviceForPushNotifications")) {
                        final String pushHref = publicationDescriptor.links.get("registerDeviceForPushNotifications").href;
                        if (!pushHref.equals(_pushEndpointHref))  {
                            changes.add(new PropertyChange<Publication>(this, "pushEndpointHref", _pushEndpointHref, pushHref, caller));
                            _pushEndpointHref = pushHref;
                        }
                    }
                }
            }

            // Recomputed from the descriptor on every update, so a missing search link or a
            // cleared mode flag turns search off.
            final boolean isSearchEnabled = getIsSearchEnabledFromDesc(publicationDescriptor);
            if (isSearchEnabled != _isSearchEnabled)  {
                changes.add(new PropertyChange<Publication>(this, "isSearchEnabled", _isSearchEnabled, isSearchEnabled, caller));
                _isSearchEnabled = isSearchEnabled;
            }

            final ContentDescriptor cd = getTopLevelContentDescriptor(publicationDescriptor);
            if (cd == null) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
            // A new element is built only when none is loaded or the descriptor names a different
            // entity id. Example: stored element for A, descriptor for B replaces it and records A
            // to B. getTopLevelContent also triggers the one-time reload first.
            if (cd != null && (getTopLevelContent() == null || !cd.entityId.equals(getTopLevelContent().getContentElement().getEntityId()))) {
                final CollectionElement oldTopLevel = getTopLevelContent();
                final Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) cd);
                _topLevelContent = _entityFactory.createCollectionElement(null, collection, 0, 0, null, null);

                try {
                    collection.persist();
                    _topLevelContent.persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
                }

                // Records the replaced and new element objects themselves, so listeners receive
                // the old element as the old value.
                changes.add(new PropertyChange<Publication>(
                        this,
                        "topLevelContent",
                        oldTopLevel,
                        _topLevelContent,
                        caller));
            }

            // As with the title, a missing logo link keeps the current href instead of clearing
            // it.
            final String newLogoHref = getLogoHrefFromDesc((PublicationDescriptor)desc);
            if (newLogoHref != null && !newLogoHref.equals(_logoHref)) {
                changes.add(new PropertyChange<Publication>(this, "logo", _logoHref, newLogoHref, caller));
                _logoHref = newLogoHref;
            }

            // Any recorded change clears the base class's persisted flag; an update with no
            // changes leaves that flag as it was.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }

        } finally {
            _writeLock.unlock();
        }
        // Dispatching after the unlock keeps listener code outside the locked section.
        if (!changes.isEmpty() && !suppressChangeSignal) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    /**
     * In preflight mode the preflight flag is required, otherwise the production flag; in both
     * cases searchEnabled must also count as true and a search link must exist. Example:
     * searchEnabled and searchProductionEnabled true but no search link gives false.
     */
    private boolean getIsSearchEnabledFromDesc(final PublicationDescriptor desc)  {
        boolean retVal;

        final String searchHref = getSeachHrefFromDesc(desc);
        if (MainApplication.isPreflight()) {
            retVal = PrimitiveUtils.safeAssign(desc.searchEnabled) &&
                    PrimitiveUtils.safeAssign(desc.searchPreflightEnabled) && searchHref != null;
        } else {
            retVal = PrimitiveUtils.safeAssign(desc.searchEnabled) &&
                    PrimitiveUtils.safeAssign(desc.searchProductionEnabled) && searchHref != null;
        }
        return retVal;
    }

    /**
     * Returns null when the descriptor has no link map or no search entry.
     */
    private String getSeachHrefFromDesc(PublicationDescriptor desc)  {
        String retVal = null;
        if (desc.links != null && desc.links.containsKey("search"))  {
            retVal = desc.links.get("search").href;
        }
        return retVal;
    }

    private String getPushEndpointHrefFromDesc(PublicationDescriptor desc)  {
        String retVal = null;
        if (desc.links != null && desc.links.containsKey("registerDeviceForPushNotifications"))  {
            retVal = desc.links.get("registerDeviceForPushNotifications").href;
        }
        return retVal;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Delegates to the injected parser, so it works only on instances that have been
        // member-injected.
        return _entityParser.parsePublication(json);
    }

    // ---------------- GETTERS AND SETTERS ----------------------------

    /**
     * @return The href of the getEntity link
     */
    public String getGetEntityHref()  {
        // Each getter holds the read lock, so it never reads a field while updateWith holds the
        // write lock.
        _readLock.lock(); try {
            return _getEntityHref;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSearchEnabled() {
        _readLock.lock(); try {
            return _isSearchEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSocialSharingEnabled()  {
        _readLock.lock(); try {
            return _isSocialSharingEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The element holding the top level content collection.  It is
     * loaded from the database on first access.
     */
    public CollectionElement getTopLevelContent() {
        // getAndSet makes only the first caller reload the stored foreign reference by id. Later
        // calls return the field as it stands; the monitor keeps them waiting until it is loaded.
        synchronized (_hasLoadedTopLevelContent) {
            if (!_hasLoadedTopLevelContent.getAndSet(true) && _topLevelContent != null) {
                try {
                    // Replaces the id-only reference with the full row; if no row has that id,
                    // queryForId returns null and the field becomes null, and on an exception the
                    // reference is kept.
                    _topLevelContent = CollectionElement.getDao().queryForId(_topLevelContent.getId());
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
                }
            }
        }
        
        _readLock.lock(); try {
            return _topLevelContent;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return The url of the logo, if and only if this has one.  Otherwise
     * the result is null.
     */
    public String getLogoHref()  {
        _readLock.lock(); try {
            return _logoHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSearchHref()  {
        _readLock.lock(); try {
            return _searchHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getPushEndpointHref()  {
        _readLock.lock(); try {
            return _pushEndpointHref;
        } finally {
            _readLock.unlock();
        }
    }

    // ------------------------------------ OVERRIDES ------------------------------------
    @Override protected Dao<Publication, String> getInternalDao() throws SQLException { return getDao(); }
    @Override protected Object getDatabaseLock() { return DATABASE_LOCK; }

    /**
     * @return  TRUE if and only if this Entity WOULD NOT change state if it were
     * updated with the provided descriptor.
     */
    @Override public boolean isSimilar(EntityDescriptor desc)  {
        boolean retVal = true;
        if (!super.isSimilar(desc)) {
            final PublicationDescriptor pubDesc = (PublicationDescriptor)desc;

            retVal = Objects.equal(getLogoHref(), getLogoHrefFromDesc(pubDesc));

            // Compares with the descriptor captured at construction, so on objects loaded from the
            // database the stored side is always null.
            final String tlcSelfHref = _topLevelContentDescriptor == null ? null :
                    _topLevelContentDescriptor.selfHref;
            // A descriptor that yields no top level content compares as a null self href.
            final CollectionDescriptor descTlc = getTopLevelContentDescriptor(pubDesc);
            retVal = retVal && Objects.equal(tlcSelfHref, descTlc == null ? null : descTlc.selfHref);

            retVal = retVal && Objects.equal(isSearchEnabled(), getIsSearchEnabledFromDesc(pubDesc));
            retVal = retVal && Objects.equal(getSearchHref(), getSeachHrefFromDesc(pubDesc));
            retVal = retVal && Objects.equal(getPushEndpointHref(), getPushEndpointHrefFromDesc(pubDesc));
        }
        return retVal;
    }

    public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor desc)  {
        // Preference in the following order:
        // tlc browse link
        // tablet tlc browse link (tablets only)
        // phone tlc browse link
        // content
        // tablet content (tablets only)
        // phone content
        CollectionDescriptor retVal;
        // Example: on a phone whose descriptor has only topLevelTabletContentBrowsePage and
        // topLevelPhoneContent, the tablet link is skipped because it is not a tablet, and the
        // phone content is returned.
        if (desc.links.containsKey("topLevelContentBrowsePage")) {
            retVal = linkToCollectionDesc(desc.links.get("topLevelContentBrowsePage"));
        }
        else if (MainApplication.isTablet() && desc.links.containsKey("topLevelTabletContentBrowsePage")) {
            retVal = linkToCollectionDesc(desc.links.get("topLevelTabletContentBrowsePage"));
        }
        else if (desc.links.containsKey("topLevelPhoneContentBrowsePage")) {
            retVal = linkToCollectionDesc(desc.links.get("topLevelPhoneContentBrowsePage"));
        }
        else if (desc.topLevelContent.containsKey("topLevelContent")) {
            retVal = desc.topLevelContent.get("topLevelContent");
        }
        else if (MainApplication.isTablet() && desc.topLevelContent.containsKey("topLevelTabletContent")) {
            retVal = desc.topLevelContent.get("topLevelTabletContent");
        }
        else if (desc.topLevelContent.containsKey("topLevelPhoneContent")) {
            retVal = desc.topLevelContent.get("topLevelPhoneContent");
        }
        else  {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Builds a shell collection descriptor from a link: the link's href becomes the self href, the
     * entity id and name come from the link's extra data, and self and latestVersion both point at
     * a new link with that same href.
     */
    private static CollectionDescriptor linkToCollectionDesc(LinkDescriptor tlcLink)  {
        final CollectionDescriptor cDesc = new CollectionDescriptor();
        cDesc.selfHref = tlcLink.href;
        cDesc.entityId = (String)tlcLink.otherData.get("entityId");
        cDesc.name = (String)tlcLink.otherData.get("entityName");
        final Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        LinkDescriptor linkDesc = new LinkDescriptor();
        linkDesc.name = "self";
        linkDesc.href = tlcLink.href;
        links.put("self", linkDesc);
        // Both keys map to the same LinkDescriptor instance.
        links.put("latestVersion", linkDesc);
        cDesc.links = links;
        cDesc.isShell = true;

        return cDesc;
    }

    /**
     * @return The logo href, or null if the descriptor has no logo link
     */
    private String getLogoHrefFromDesc(final PublicationDescriptor desc) {
        String retVal = null;

        if (desc.links != null && desc.links.containsKey("logo")) {
            final LinkDescriptor logoLink = desc.links.get("logo");
            retVal = logoLink.href;
        }

        return retVal;
    }

}
