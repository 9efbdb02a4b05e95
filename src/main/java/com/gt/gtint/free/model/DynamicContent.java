package com.gt.gtint.free.model;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.vo.DynamicContentDescriptor;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.download.ManifestJsonParseOperation;
import com.gt.gtint.free.signal.ChangeSignalMessage;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.PrimitiveUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Base class for downloadable content. It tracks the download state (downloaded, parsed, installed, etc.) and the
 * local storage locations of the content.
 */
public class DynamicContent<T extends DynamicContent> extends ContentElement<T> implements Purgeable {
	/**
	 * Database fields
	 */
	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
	protected File				_tempRoot				= null;

	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File				_root					= null;

	@DatabaseField(columnName = "contentHref")
	protected String			_contentHref			= null;

	@DatabaseField(columnName = "manifestHref")
	protected String			_manifestHref			= null;

	@DatabaseField(columnName = "downloadFlags")
	protected int				_downloadFlags			= DownloadPart.NOTHING.mask;

	@DatabaseField(columnName = "isTrustedContent")
	protected boolean			_isTrustedContent		= false;

	@DatabaseField(columnName = "lastAccessedTime")
	protected long				_lastAccessedTime;

	protected final List<DynamicContentSharedResource>	_sharedResources = new ArrayList<DynamicContentSharedResource>();

	/**
	 * These can be held in memory, they don't need a field.
	 */
	protected DynamicContentManifestDescriptor				_manifest		= null;

	private ManifestJsonDescriptor	_manifestJson			= null;

	private final AtomicReference<String>					_namedAnchor			= new AtomicReference<String>(null);

	private final AtomicBoolean			_haveLoadedRoot			= new AtomicBoolean(false);

	private final AtomicBoolean			_haveLoadedTempRoot		= new AtomicBoolean(false);

	protected final AtomicBoolean			_haveLoadedSharedResources	= new AtomicBoolean(false);

	private final Object				_operationLock			= new Object();

	@DatabaseField(columnName = "localStorageId")
	protected String			_localStorageId;

	@DatabaseField(columnName = "accessState")
	protected AccessState		_accessState;

	@DatabaseField(columnName = "adType")
	protected String _adType;

	@DatabaseField(columnName = "adCategory")
	protected String								_adCategory;

	public enum DownloadPart {
		NOTHING(0),
		DOWNLOAD_INITIATED(1),
		MANIFEST_XML(2),
		ARTICLE_AND_OVERLAYS_XML(4),
		PRE_DOWNLOADED_ASSETS(8),
		PURGE_IN_PROGRESS(16),
		SHARED_RESOURCE_OBJECTS(32);

		public final int	mask;

		DownloadPart(int value) {
			mask = value;
		}
	}

	@Inject
	SignalFactory _signalFactory;

	/**
	 * Local signals
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;

	/**
	 * No-args constructor. This should only be used by third-party libraries, like ORMLite.
	 */
	DynamicContent() {
	}

	public DynamicContent(DynamicContentDescriptor obj) {
		super(obj);

		// A new random id is made for each construction. It names the folders derived in getRoot
		// and getTempRoot.
		_localStorageId = UUID.randomUUID().toString();

		if (isSideloaded()) {
			// Sideloaded content starts with every mask set, 1|2|4|8|16|32 = 63, so isDownloaded
			// answers true for any combination of real parts.
			for (DownloadPart part : DownloadPart.values()) {

				// Set the download as complete before we start
				_downloadFlags |= part.mask;
			}

			//Automatically have free articles be the access state
			this._accessState = AccessState.FREE;
		}
		_root = obj.root;

		_adType = obj.adType;

		_adCategory = obj.adCategory;

		_isTrustedContent = PrimitiveUtils.<Boolean> safeAssign(obj.isTrustedContent);

		// Only the "contentUrl" link is read; any other links are ignored.
		if (obj.links != null) {
			Map<String, LinkDescriptor> links = obj.links;
			if (links.containsKey("contentUrl")) {
				final LinkDescriptor linkDescription = links.get("contentUrl");
				_contentHref = linkDescription.href;
			}
		}
	}

	/**
	 * This method satisfies the PostConstruct interface. This gets called after all of the dependency injection is
	 * completed.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();
		// The signal needs the injected factory, so it exists only after postConstruct has run.
		_namedAnchorChangedSignal = _signalFactory.<ChangeSignalMessage<String>> createSignal();
	}

	/**
	 * Allows callers to check and see if the article has been downloaded or not.
	 */
	public boolean isDownloaded(DownloadPart... parts) {

		_readLock.lock();
		try {
			// With no parts the loop would not run and the method would fall through to true, so
			// the call is rejected.
			if (parts.length == 0) {

				// This would cause a logic error.
				throw new IllegalArgumentException("Must specify at least one part");
			} else {

				// If this bitmap includes all the bits asked for, return true.
				for (DownloadPart part : parts) {
					switch (part) {
					case NOTHING:
						// When no bit is set, NOTHING answers true at once and the remaining parts
						// are not checked; otherwise the answer is false.
						if (_downloadFlags == 0) {
							return true;
						}
						return false;

					case DOWNLOAD_INITIATED:
					case MANIFEST_XML:
					case SHARED_RESOURCE_OBJECTS:
					case ARTICLE_AND_OVERLAYS_XML:
					case PRE_DOWNLOADED_ASSETS:
					case PURGE_IN_PROGRESS:
						if ((_downloadFlags & part.mask) == 0) {
							return false;
						}
						continue;

					default:
						throw new IllegalArgumentException("Unhandled download part: " + part);
					}
				}

				/* Since false was not returned by the switch statement, this must be true */
				return true;
			}
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Allows callers to manually set whether or not the article has been downloaded.
	 */
	public void setDownloaded(ModificationKey modificationKey, Object caller, DownloadPart... parts) {

		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try {
			int preUpdate = _downloadFlags;
			for (DownloadPart part : parts) {
				switch (part) {
				case NOTHING:
				case DOWNLOAD_INITIATED:
				case PURGE_IN_PROGRESS:
					// NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace the whole bitmap
					// instead of adding a bit. They wipe every part set before, including earlier
					// parts in this same call, so setDownloaded(k, c, MANIFEST_XML,
					// DOWNLOAD_INITIATED) leaves the flags at 1.
					_downloadFlags = part.mask;
					continue;

				case MANIFEST_XML:
				case SHARED_RESOURCE_OBJECTS:
				case ARTICLE_AND_OVERLAYS_XML:
				case PRE_DOWNLOADED_ASSETS:
					// If we set a download mode while purging, start again from nothing
					if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
						// For example, flags of 16 (purging) plus MANIFEST_XML become 0 and then
						// 2, so the purge bit is dropped.
						_downloadFlags = DownloadPart.NOTHING.mask;
					}
					_downloadFlags |= part.mask;
					continue;

				default:
					throw new IllegalArgumentException("Unhandled install part: " + part);
				}
			}

			// Set change flags if the update set any new flags, i.e. if the update changed value.
			if (preUpdate != _downloadFlags) {
				// Only a real change marks the row dirty. An empty parts list, or setting bits
				// already present, leaves it persisted.
				_persisted.set(false);
			}

		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Installed depends only on the PRE_DOWNLOADED_ASSETS bit (8), whatever the other parts say.
	 */
	public boolean isInstalled() {
		_readLock.lock();
		try {
			// Installed once the pre-downloaded assets are in place
			return (_downloadFlags & DownloadPart.PRE_DOWNLOADED_ASSETS.mask) != 0;
		} finally {
			_readLock.unlock();
		}
	}

	public File getTempRoot() {
		_readLock.lock();
		try {
			// The flag is flipped under this monitor, so only the first caller derives the path
			// and later callers just return the stored file.
			synchronized (_haveLoadedTempRoot) {

				// Load our root if we don't have it
				if (!_haveLoadedTempRoot.getAndSet(true)) {
					if (_tempRoot == null) {
						File localCacheDir = MainApplication.getAppContext().getExternalCacheDir();

						if (localCacheDir == null) {
							DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
							// Falls back to internal cache storage when external storage is
							// unavailable.
							localCacheDir = MainApplication.getAppContext().getCacheDir();
						}

						_tempRoot = new File(localCacheDir, getLocalStorageId());
						// The derived path is marked unsaved so that it gets written out and later
						// loads reuse the same folder.
						_persisted.set(false);
					}

				}

				return _tempRoot;
			}
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public File getRoot() {
		_readLock.lock();
		try {
			synchronized (_haveLoadedRoot) {

				// Load our root if we don't have it
				if (!_haveLoadedRoot.getAndSet(true)) {
					if (_root == null) {
						// The content lives in a subfolder of the app's external files folder,
						// named by the storage id.
						File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);

						_root = new File(externalFilesDir, getLocalStorageId());
						_persisted.set(false);
					}

				}

				return _root;
			}
		} finally {
			_readLock.unlock();
		}
	}

	public String getContentHref() {
		_readLock.lock();
		try {
			return _contentHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getManifestHref() {
		_readLock.lock();
		try {
			return _manifestHref;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public String getLocalStorageId() {
		_readLock.lock();
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdType() {
		_readLock.lock();
		try {
			return _adType;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getAdCategory() {
		_readLock.lock();
		try {
			return _adCategory;
		}
		finally {
			_readLock.unlock();
		}
	}

	@Override
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor obj,
			boolean supressChangeSignal) {
		if (!(obj instanceof DynamicContentDescriptor)) {
			throw new IllegalArgumentException("You must provide a DynamicContentDescriptor to update a DynamicContent");
		}
		DynamicContentDescriptor descriptor = (DynamicContentDescriptor) obj;

		_writeLock.lock();
		// The superclass is told to suppress its own signal so that its changes and the ones below
		// go out together in one dispatch.
		List<PropertyChange<T>> changes;
		try {
			changes = super.updateWith(key, caller, obj, true);
		} catch (RuntimeException e) {
			// The write lock taken above is given back before the exception leaves.
			_writeLock.unlock();
			throw e;
		}

		try {
			// Subclasses take a snapshot of their derived values here, before any field changes,
			// and getCalculatedChanges compares against it afterwards. The base versions
			// contribute nothing.
			Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();

			if (descriptor.links != null) {
				Map<String, LinkDescriptor> links = descriptor.links;
				if (links.containsKey("contentUrl")) {
					final LinkDescriptor linkDescription = links.get("contentUrl");
					final String contentHref = linkDescription.href;
					if (!contentHref.equals(_contentHref)) {
						changes.add(new PropertyChange<T>((T) this, "contentHref", _contentHref,
								contentHref, caller));
						_contentHref = contentHref;
					}
				}
			}

			// Handle field
			{
				// A null flag in the descriptor means no update, and the stored value stays as it
				// is.
				if (descriptor.isTrustedContent != null && _isTrustedContent != descriptor.isTrustedContent) {
					changes.add(new PropertyChange<T>((T) this, "isTrustedContent", _isTrustedContent,
							descriptor.isTrustedContent, caller));
					_isTrustedContent = PrimitiveUtils.<Boolean> safeAssign(descriptor.isTrustedContent);
				}

			}

			changes.addAll(getCalculatedChanges(calculatedPropertyValues, caller));

			// If changes have been made then set modification flag
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}

		} finally {

			_writeLock.unlock();

			// If changes have been made then fire change signal
			if (!changes.isEmpty() && !supressChangeSignal) {
				// Listeners run only after the write lock is released, so they are never called
				// while it is held.
				_changedSignal.dispatch(changes);
			}
		}

		return changes;
	}

	protected Queue<Object> getCalculatedPropertyValues() {
		return new LinkedList<Object>();
	}

	protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldCalculatedPropertyValues, Object caller) {
		return new ArrayList<PropertyChange<T>>();
	}

	public void setManifest(ModificationKey modificationKey, Object caller, DynamicContentManifestDescriptor manifest) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<T>> updates = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try {
			// The manifests are compared by reference, so an equal but distinct manifest still
			// counts as a change. The manifest is not a database field, so no dirty flag is set.
			if (manifest != _manifest) {
				updates.add(new PropertyChange<T>((T) this, "manifest", _manifest, manifest, caller));
				_manifest = manifest;
			}
		} finally {
			_writeLock.unlock();
		}

		// The signal is dispatched outside the lock so listeners run without holding it.
		if (!updates.isEmpty()) {
			// Fire change signal...
			_changedSignal.dispatch(updates);
		}
	}

	public DynamicContentManifestDescriptor getManifest() {
		_readLock.lock();
		try {
			return _manifest;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isParsed() {
		// TODO: consider expanding this to check for values as well, perhaps ask the descriptor itself?
		_readLock.lock();
		try {
			return _manifest != null;
		} finally {
			_readLock.unlock();
		}
	}

	public void setManifestJson(ManifestJsonDescriptor manifestJsonDescriptor) {
		_writeLock.lock();
		try {
			_manifestJson = manifestJsonDescriptor;
		} finally {
			_writeLock.unlock();
		}
	}

	public ManifestJsonDescriptor getManifestJson() {
		_readLock.lock();
		try {
			return _manifestJson;
		} finally {
			_readLock.unlock();
		}
	}

	public void setSharedResources(ModificationKey key, List<DynamicContentSharedResource> resources) {

		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try {
			// Note that this is not an atomic operation, so if this method throws an exeception _sharedResources might be incomplete.
			_sharedResources.clear();
			_sharedResources.addAll(resources);
			// Marks the list as loaded, so an empty list set here still counts as loaded.
			_haveLoadedSharedResources.set(true);
		} finally {
			_writeLock.unlock();
		}
	}

	public List<DynamicContentSharedResource> getSharedResources() {
		// Subclasses must override this, because calling the base version always throws.
		throw new IllegalStateException("Method must be overridden by subclass.");
	}

	public boolean isTrusted () {
		_readLock.lock();
		try {
			return _isTrustedContent;
		} finally {
			_readLock.unlock();
		}
	}

	public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal() {
		return _namedAnchorChangedSignal;
	}

	public AccessState getAccessState() {
		_readLock.lock();
		try {
			return _accessState;
		}
		finally {
			_readLock.unlock();
		}
	}

	/**
	 * Sets the name of the HTML anchor to scroll to automatically as part of the next opening session
	 * @param namedAnchorToScrollTo The name of the HTML anchor to scroll to, or null for no automatic scrolling
	 */
	public void setNamedAnchor(String namedAnchorToScrollTo) {
		// Updates the value of the named anchor, and then sends out a change event.
		final String oldAnchorValue = _namedAnchor.getAndSet(namedAnchorToScrollTo);
		// The signal goes out on every call, even when the anchor is unchanged. getAndSet gives
		// each concurrent caller the exact value it replaced.
		_namedAnchorChangedSignal.dispatch(
				new ChangeSignalMessage<String>(oldAnchorValue, namedAnchorToScrollTo, this));
	}

	/**
	 * Retrieve the name of the named anchor the content needs to scroll to, and reset it atomically
	 */
	public String getAndResetNamedAnchor() {
		// This is a one-shot read: the anchor is consumed, so it applies to a single opening only.
		return _namedAnchor.getAndSet(null);
	}

	public ManifestJsonParseOperation getOrCreateManifestJsonParseOperation() {
		ManifestJsonParseOperation ret = null;

		// Lock here. This may not be atomic, but it's close enough.
		synchronized (_operationLock) {
			Map<String, Operation<?>> currentOperations = getCurrentOperations();

			// note this is only a soft, not a hard guarantee. We might not be in a race condition in that short of a time,
			// but it doesn't really matter if we get the retry, we'll just try again if it fails.
			for (Operation<?> oper : currentOperations.values()) {
				// Reuses a parse operation already running for this content instead of creating a
				// second one.
				if (oper instanceof ManifestJsonParseOperation) {
					return (ManifestJsonParseOperation) oper;
				}
			}
			ret = _operationFactory.createManifestJsonParseOperation(this);
		}

		return ret;
	}

	@Override
	public void setLastAccessedTime(ModificationKey modificationKey, long time) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try {
			// Only a different time marks the row dirty.
			if (_lastAccessedTime != time) {
				_lastAccessedTime = time;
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

}
