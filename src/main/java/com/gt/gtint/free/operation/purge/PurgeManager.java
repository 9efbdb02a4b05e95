/*
 * Sizes recorded by updatePurgeableSize and disk-full reports all funnel into requestPurge, which
 * runs at most one purge loop at a time on the background executor. Each pass queries installed
 * content, sorts it oldest access first and purges items one by one, rechecking the limits after
 * every success and stopping once both are met. Two kinds of blockers share _lock: in-memory
 * per-object blockers, and persistent blockers mirrored in shared preferences and loaded lazily.
 * Content also blocks its shared resources through a "content:" + id blocker. Separate purge
 * operation blockers suspend all purging, and a request made meanwhile is kept and replayed when
 * the last one goes.
 */
package com.gt.gtint.free.operation.purge;

import android.content.Context;
import android.content.SharedPreferences;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.SharedPreferencesFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the downloaded content within bounds: when free space runs low, the measured content grows
 * over the cache limit or a download fails for lack of space, it purges the least recently used installed
 * articles, banners, shared resources and collections. Content with a purge blocker is never
 * purged. Persistent blockers (pins) are stored and survive restarts; the shared resources of
 * pinned content are blocked with it.
 */
@Singleton
public class PurgeManager {

	/**
	 * Name of the private preferences file; each key is a purgeable id and each value the string
	 * set of its persistent blocker ids.
	 */
	private static final String PREFERENCES_NAME = "PurgeManagerBlockers";

	/**
	 * Purging goes on while less space than this is free on the storage volume.
	 */
	private static final long MIN_FREE_SPACE_BYTES = 100L * 1000 * 1000;

	/**
	 * Purging goes on while the content measured through updatePurgeableSize takes more than this.
	 */
	private static final long CACHE_LIMIT_BYTES = 500L * 1000 * 1000;

	/**
	 * Prefix of the blocker id a dynamic content uses on its shared resources.
	 */
	private static final String CONTENT_BLOCKER_PREFIX = "content:";

	private final OperationFactory _operationFactory;
	private final FileUtils _fileUtils;
	private final DatabaseUtils _databaseUtils;
	private final BackgroundExecutor _executor;
	/**
	 * Backing store for _persistentBlockers, written through savePersistentBlockers on every
	 * change.
	 */
	private final SharedPreferences _preferences;

	/**
	 * Guards every field below.
	 */
	private final Object _lock = new Object();

	/**
	 * Purgeable id to the objects currently blocking its purge.
	 */
	private final Map<String, Set<Object>> _blockers = new HashMap<>();

	/**
	 * Purgeable id to the ids of its persistent blockers, mirrored in the preferences. Loaded on
	 * first use.
	 */
	private Map<String, Set<String>> _persistentBlockers = null;

	/**
	 * Dynamic content id to the ids of the shared resources it blocks.
	 */
	private final Map<String, Set<String>> _contentSharedResources = new HashMap<>();

	/**
	 * While not empty, no purge runs.
	 */
	private final Set<Object> _purgeOperationBlockers = new HashSet<>();

	/**
	 * Known sizes on disk, by purgeable id.
	 */
	private final Map<String, Long> _sizes = new HashMap<>();

	/**
	 * True while a runPasses loop is queued or running; requestPurge schedules a new loop only
	 * when it is false.
	 */
	private boolean _passRunning = false;
	/**
	 * Records that a pass is wanted; it stays true while purging is suspended, so the pass runs
	 * once the last operation blocker is removed.
	 */
	private boolean _passRequested = false;
	/**
	 * The purge now running on the executor thread and its purgeable id, kept so
	 * registerPurgeBlocker can cancel it; both are null between purges.
	 */
	private AbstractPurgeOperation _currentPurge = null;
	private String _currentPurgeId = null;

	private final Runnable _passRunnable = new Runnable() {
		@Override
		public void run() {
			runPasses();
		}
	};

	@Inject
	public PurgeManager(OperationFactory operationFactory, FileUtils fileUtils, DatabaseUtils databaseUtils,
						BackgroundExecutor executor, SharedPreferencesFactory sharedPreferencesFactory) {
		_operationFactory = operationFactory;
		_fileUtils = fileUtils;
		_databaseUtils = databaseUtils;
		_executor = executor;
		// Opened in private mode; the stored blockers are read only when first needed, by
		// persistentBlockers.
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------------
	// Blockers
	// ------------------------------------------------------------------------

	/**
	 * Keeps the purgeable from being purged until the blocker is unregistered. A persistent
	 * blocker (a pin) is stored and survives restarts; when it blocks a dynamic content, the
	 * content's shared resources are blocked too.
	 */
	public void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent) {
		if (purgeable == null) {
			return;
		}
		String id = purgeable.getId();
		Set<String> sharedResourceIds = null;
		// Read before taking _lock; only pinned dynamic content passes its pin on to its shared
		// resources.
		if (persistent && purgeable instanceof DynamicContent) {
			sharedResourceIds = getSharedResourceIds((DynamicContent) purgeable);
		}

		AbstractPurgeOperation runningPurge = null;
		synchronized (_lock) {
			if (persistent) {
				// Persistent blockers are stored as strings, so a Purgeable blocker is recorded by
				// its own id and any other object by its string form.
				addPersistentBlocker(id, blockerId(blocker));
				if (sharedResourceIds != null) {
					// Every shared resource gets the same content-scoped id, e.g. content "a1"
					// stores "content:a1" on each resource in its manifest, so unpinning a1 can
					// find and drop them all.
					String contentBlocker = CONTENT_BLOCKER_PREFIX + id;
					for (String sharedResourceId : sharedResourceIds) {
						addPersistentBlocker(sharedResourceId, contentBlocker);
					}
				}
			} else {
				// In-memory blockers are kept in a set, so registering the same blocker twice
				// counts once and one unregister releases it.
				Set<Object> blockers = _blockers.get(id);
				if (blockers == null) {
					blockers = new HashSet<>();
					_blockers.put(id, blockers);
				}
				blockers.add(blocker);
			}

			// Only a purge running now for this very id is picked up; it is cancelled after the
			// lock is released.
			if (id.equals(_currentPurgeId)) {
				runningPurge = _currentPurge;
			}
		}

		// A purge of this purgeable that is running now is stopped.
		if (runningPurge != null) {
			DpsLog.d(DpsLogCategory.FILE_PURGE, "Purge blocker registered during purge, cancelling purge of %s", id);
			runningPurge.cancel();
		}
	}

	/**
	 * Removes a blocker registered with registerPurgeBlocker.
	 *
	 * @param touch true to record that the purgeable was just used
	 */
	public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent, boolean touch) {
		if (purgeable == null) {
			return;
		}
		String id = purgeable.getId();
		synchronized (_lock) {
			if (persistent) {
				// blockerId must map the blocker to the same string as at registration, or nothing
				// is removed.
				removePersistentBlocker(id, blockerId(blocker));
				// With two pins on one content, removing one keeps its shared resources pinned;
				// only the last removal releases them.
				if (!hasPersistentBlockers(id)) {
					// no longer pinned: neither are its shared resources through it
					removePersistentBlockerEverywhere(CONTENT_BLOCKER_PREFIX + id);
				}
			} else {
				Set<Object> blockers = _blockers.get(id);
				if (blockers != null) {
					// Unknown ids or blockers are ignored; an emptied set is dropped so _blockers
					// holds only ids that are blocked.
					blockers.remove(blocker);
					if (blockers.isEmpty()) {
						_blockers.remove(id);
					}
				}
			}
		}

		// No key is passed, so the access time is updated through a separate operation, outside
		// the lock.
		if (touch) {
			updateLastAccessedTime(purgeable, null);
		}
	}

	/**
	 * Suspends purging until the blocker is removed.
	 */
	public void addPurgeOperationBlocker(Object blocker) {
		synchronized (_lock) {
			_purgeOperationBlockers.add(blocker);
		}
	}

	/**
	 * Lets purging go on once no blocker is left; a purge requested meanwhile runs then.
	 */
	public void removePurgeOperationBlocker(Object blocker) {
		boolean runPass;
		synchronized (_lock) {
			// A pass runs only when this call removed the last blocker and a purge was asked for
			// while suspended; removing an unknown blocker does nothing.
			runPass = _purgeOperationBlockers.remove(blocker) && _purgeOperationBlockers.isEmpty()
					&& _passRequested;
		}
		if (runPass) {
			requestPurge();
		}
	}

	/**
	 * After manifest.json is parsed: the content blocks the shared resources it uses, persistently
	 * if the content itself is pinned.
	 */
	public void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
		String id = dynamicContent.getId();
		Set<String> sharedResourceIds = getSharedResourceIds(dynamicContent);
		String contentBlocker = CONTENT_BLOCKER_PREFIX + id;

		synchronized (_lock) {
			// The new set replaces the old one, so the content's blocker follows its current
			// manifest: with {a, b} before and {b, c} now, a is released and b and c are blocked.
			Set<String> previous = _contentSharedResources.put(id, sharedResourceIds);
			if (previous != null) {
				for (String sharedResourceId : previous) {
					if (!sharedResourceIds.contains(sharedResourceId)) {
						removeBlocker(sharedResourceId, contentBlocker);
					}
				}
			}
			// The in-memory content blocker is added whether or not the content is pinned.
			for (String sharedResourceId : sharedResourceIds) {
				Set<Object> blockers = _blockers.get(sharedResourceId);
				if (blockers == null) {
					blockers = new HashSet<>();
					_blockers.put(sharedResourceId, blockers);
				}
				blockers.add(contentBlocker);
			}

			// For pinned content the persistent content blocker is rebuilt: removed from every id,
			// then stored on the current set, so resources dropped from the manifest lose their
			// pin too.
			if (hasPersistentBlockers(id)) {
				removePersistentBlockerEverywhere(contentBlocker);
				for (String sharedResourceId : sharedResourceIds) {
					addPersistentBlocker(sharedResourceId, contentBlocker);
				}
			}
		}
	}

	// ------------------------------------------------------------------------
	// Sizes and access times
	// ------------------------------------------------------------------------

	/**
	 * Measures the purgeable's files on disk, then purges if space is short or the cache is over
	 * its limit.
	 */
	public void updatePurgeableSize(Purgeable purgeable) {
		// The directory walk runs outside the lock; a null or missing root records 0 bytes.
		long size = sizeOf(purgeable.getRoot());
		synchronized (_lock) {
			// A later call for the same id overwrites the earlier size.
			_sizes.put(purgeable.getId(), size);
		}
		// Every measurement asks for a pass; the pass itself decides from the totals whether
		// anything is purged.
		requestPurge();
	}

	/**
	 * Records that the purgeable was used now: directly with the key of the operation changing it,
	 * otherwise through an UpdateAccessedTimeOperation.
	 */
	public void updateLastAccessedTime(Purgeable purgeable, ModificationKey key) {
		long now = System.currentTimeMillis();
		// The direct path needs a key the purgeable accepts; a null or foreign key falls through
		// to a separate operation that makes the change itself.
		if (key != null && purgeable.validateKey(key)) {
			purgeable.setLastAccessedTime(key, now);
			try {
				purgeable.persist();
			} catch (SQLException e) {
				// A failed save is only logged; the in-memory time is already set.
				DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Unable to persist the access time of %s", purgeable.getId());
			}
		} else {
			try {
				// Any failure to create or start the operation is logged, not thrown.
				_operationFactory.createUpdateAccessedTimeOperation(purgeable, now).start();
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Unable to update the access time of %s", purgeable.getId());
			}
		}
	}

	/**
	 * A download failed because the disk is full: purge now.
	 */
	public void onDiskFullFailure() {
		DpsLog.w(DpsLogCategory.FILE_PURGE, "Disk is full. Purging least recently used content.");
		requestPurge();
	}

	// ------------------------------------------------------------------------
	// Purging
	// ------------------------------------------------------------------------

	private void requestPurge() {
		synchronized (_lock) {
			// Set before the running check, so a request arriving mid-pass is picked up by the
			// running loop instead of starting a second one.
			_passRequested = true;
			// While suspended, the request waits in _passRequested for
			// removePurgeOperationBlocker.
			if (_passRunning || !_purgeOperationBlockers.isEmpty()) {
				return;
			}
			_passRunning = true;
		}
		// Scheduled outside the lock; _passRunning was claimed inside it, so no other caller gets
		// here until the loop exits.
		_executor.execute(_passRunnable);
	}

	private void runPasses() {
		while (true) {
			synchronized (_lock) {
				// Each iteration consumes all requests made so far, e.g. three requests during one
				// pass lead to exactly one more pass, and _passRunning is cleared under the same
				// lock a new request checks.
				if (!_passRequested || !_purgeOperationBlockers.isEmpty()) {
					_passRunning = false;
					return;
				}
				_passRequested = false;
			}
			try {
				runPass();
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Purge failed");
			}
		}
	}

	/**
	 * Purges unblocked installed content, least recently used first, while space is short or the
	 * measured content is over the cache limit.
	 */
	private void runPass() {
		// Counts only purgeables measured through updatePurgeableSize and not yet purged.
		long cacheSize = knownCacheSize();
		long freeSpace = _fileUtils.getAvailableSpaceOnSdCard();
		if (!needsPurge(cacheSize, freeSpace)) {
			return;
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Purging. Cache size %d bytes, free space %d bytes", cacheSize, freeSpace);

		List<Purgeable> installed = queryInstalledPurgeables();
		// Ascending by last access time, e.g. 300, 100, 200 become 100, 200, 300; comparing
		// instead of subtracting avoids overflow on large millisecond values.
		Collections.sort(installed, new Comparator<Purgeable>() {
			@Override
			public int compare(Purgeable lhs, Purgeable rhs) {
				long l = lhs.getLastAccessedTime();
				long r = rhs.getLastAccessedTime();
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});

		for (Purgeable purgeable : installed) {
			synchronized (_lock) {
				// A purge operation blocker added mid-pass stops it between items and keeps the
				// request, so the pass restarts when purging is allowed again.
				if (!_purgeOperationBlockers.isEmpty()) {
					_passRequested = true;
					return;
				}
			}
			// Limits are rechecked only after a successful purge; a skipped or failed item changes
			// nothing.
			if (purge(purgeable)) {
				cacheSize = knownCacheSize();
				freeSpace = _fileUtils.getAvailableSpaceOnSdCard();
				if (!needsPurge(cacheSize, freeSpace)) {
					break;
				}
			}
		}
	}

	private long knownCacheSize() {
		long size = 0;
		synchronized (_lock) {
			for (Long known : _sizes.values()) {
				size += known;
			}
		}
		return size;
	}

	private static boolean needsPurge(long cacheSize, long freeSpace) {
		// E.g. 600 MB measured trips the 500 MB limit, and 400 MB measured with 50 MB free still
		// purges, because free space is under 100 MB.
		return cacheSize > CACHE_LIMIT_BYTES || freeSpace < MIN_FREE_SPACE_BYTES;
	}

	/**
	 * Purges one purgeable on this thread, unless it is blocked or busy.
	 *
	 * @return true if it was purged.
	 */
	private boolean purge(Purgeable purgeable) {
		String id = purgeable.getId();
		// Content being changed by another operation is skipped for this pass.
		if (purgeable.getCurrentStateChangingOperation() != null) {
			return false;
		}
		synchronized (_lock) {
			if (isBlocked(id)) {
				return false;
			}
		}
		// The operation is created outside the lock, so the blockers are checked a second time
		// below.
		AbstractPurgeOperation operation = _operationFactory.createPurgeOperation(purgeable);
		boolean blocked;
		synchronized (_lock) {
			// a blocker registered meanwhile wins
			blocked = isBlocked(id);
			if (!blocked) {
				// Recording the purge under the same lock as the check means any blocker
				// registered from here on finds it and cancels it.
				_currentPurge = operation;
				_currentPurgeId = id;
			}
		}
		if (blocked) {
			operation.cancel();
			return false;
		}

		try {
			// Runs synchronously on the pass thread, so a pass handles one purge at a time.
			operation.run();
		} finally {
			synchronized (_lock) {
				_currentPurge = null;
				_currentPurgeId = null;
			}
		}

		// A cancelled or failed purge keeps its recorded size and its blockers on shared
		// resources.
		if (operation.getState() != OperationState.COMPLETED) {
			DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge of %s ended %s", id, operation.getState());
			return false;
		}

		synchronized (_lock) {
			_sizes.remove(id);
			// Purged content no longer uses its shared resources, so its in-memory blocker is
			// dropped from each; with no other blocker they can be purged later in this pass if
			// they sort after it.
			Set<String> sharedResourceIds = _contentSharedResources.remove(id);
			if (sharedResourceIds != null) {
				for (String sharedResourceId : sharedResourceIds) {
					removeBlocker(sharedResourceId, CONTENT_BLOCKER_PREFIX + id);
				}
			}
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %s, %d bytes", id, operation.getBytesPurged());
		return true;
	}

	/**
	 * The installed articles, banners, shared resources and collections that may be purged:
	 * not sideloaded, and for collections not pinned.
	 */
	private List<Purgeable> queryInstalledPurgeables() {
		List<Purgeable> result = new ArrayList<>();
		try {
			synchronized (Article.DATABASE_LOCK) {
				// Rows with downloadFlags 0 are skipped; each table is queried under its own
				// model's database lock.
				result.addAll(Article.getDao().queryBuilder().where().ne("downloadFlags", 0).query());
			}
			synchronized (DynamicBanner.DATABASE_LOCK) {
				result.addAll(DynamicBanner.getDao().queryBuilder().where().ne("downloadFlags", 0).query());
			}
			synchronized (SharedResource.DATABASE_LOCK) {
				result.addAll(SharedResource.getDao().queryBuilder().where().ne("downloadFlags", 0).query());
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Unable to query installed content");
		}
		for (Iterator<Purgeable> iterator = result.iterator(); iterator.hasNext(); ) {
			Purgeable purgeable = iterator.next();
			// Sideloaded dynamic content is never a purge candidate.
			if (purgeable instanceof DynamicContent && ((DynamicContent) purgeable).isSideloaded()) {
				iterator.remove();
			}
		}

		// Collections without the PINNED state are fetched; only those whose pin state is NONE and
		// that aren't in the NOTHING download state are kept.
		List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(
				FilteredCollection.PinState.PINNED, "lastAccessedTime", true);
		if (collections != null) {
			for (FilteredCollection collection : collections) {
				if (collection.isPinStateSet(FilteredCollection.PinState.NONE)
						&& !collection.isDownloaded(FilteredCollection.DownloadPart.NOTHING)) {
					result.add(collection);
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------------
	// Helpers; the ones named *Blocker* are called holding _lock
	// ------------------------------------------------------------------------

	private boolean isBlocked(String id) {
		Set<Object> blockers = _blockers.get(id);
		// Blocked by either an in-memory blocker or a stored one; the stored map is loaded here on
		// first use.
		return (blockers != null && !blockers.isEmpty()) || hasPersistentBlockers(id);
	}

	private void removeBlocker(String id, Object blocker) {
		Set<Object> blockers = _blockers.get(id);
		if (blockers != null) {
			blockers.remove(blocker);
			if (blockers.isEmpty()) {
				_blockers.remove(id);
			}
		}
	}

	/**
	 * Loaded lazily under _lock; entries whose value isn't a set are skipped, and set members are
	 * turned into strings.
	 */
	private Map<String, Set<String>> persistentBlockers() {
		if (_persistentBlockers == null) {
			_persistentBlockers = new HashMap<>();
			for (Map.Entry<String, ?> entry : _preferences.getAll().entrySet()) {
				if (entry.getValue() instanceof Set) {
					Set<String> blockerIds = new HashSet<>();
					for (Object blockerId : (Set<?>) entry.getValue()) {
						blockerIds.add(String.valueOf(blockerId));
					}
					_persistentBlockers.put(entry.getKey(), blockerIds);
				}
			}
		}
		return _persistentBlockers;
	}

	private boolean hasPersistentBlockers(String id) {
		Set<String> blockerIds = persistentBlockers().get(id);
		return blockerIds != null && !blockerIds.isEmpty();
	}

	private void addPersistentBlocker(String id, String blockerId) {
		Set<String> blockerIds = persistentBlockers().get(id);
		if (blockerIds == null) {
			blockerIds = new HashSet<>();
			// _persistentBlockers is non-null here because persistentBlockers() just loaded it.
			_persistentBlockers.put(id, blockerIds);
		}
		// The preferences are written only when the blocker id is new for this id.
		if (blockerIds.add(blockerId)) {
			savePersistentBlockers(id, blockerIds);
		}
	}

	private void removePersistentBlocker(String id, String blockerId) {
		Set<String> blockerIds = persistentBlockers().get(id);
		if (blockerIds != null && blockerIds.remove(blockerId)) {
			if (blockerIds.isEmpty()) {
				// An emptied entry is dropped here, and savePersistentBlockers removes its key
				// from the preferences.
				_persistentBlockers.remove(id);
			}
			savePersistentBlockers(id, blockerIds);
		}
	}

	private void removePersistentBlockerEverywhere(String blockerId) {
		// Iterates a copy of the keys because removePersistentBlocker may remove map entries.
		for (String id : new ArrayList<>(persistentBlockers().keySet())) {
			removePersistentBlocker(id, blockerId);
		}
	}

	private void savePersistentBlockers(String id, Set<String> blockerIds) {
		SharedPreferences.Editor editor = _preferences.edit();
		if (blockerIds.isEmpty()) {
			editor.remove(id);
		} else {
			// A copy is stored so later changes to the in-memory set don't alter the set handed to
			// the editor; apply writes asynchronously, so the caller doesn't wait on disk while
			// holding _lock.
			editor.putStringSet(id, new HashSet<>(blockerIds));
		}
		editor.apply();
	}

	private static String blockerId(Object blocker) {
		// E.g. a Purgeable with id "x" maps to "x"; any other object maps to its toString, so a
		// blocker must give the same string at register and unregister.
		return blocker instanceof Purgeable ? ((Purgeable) blocker).getId() : String.valueOf(blocker);
	}

	/**
	 * The ids of the current and latest versions of the shared resources in the content's
	 * parsed manifest.json; empty if it has not been parsed.
	 */
	private static Set<String> getSharedResourceIds(DynamicContent dynamicContent) {
		Set<String> ids = new HashSet<>();
		ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
		if (manifestJson == null || manifestJson.sharedResourcesMap == null) {
			return ids;
		}
		// Both the current and latest versions of each referenced resource are counted; references
		// without a target are skipped.
		for (DynamicContentSharedResource dcsr : manifestJson.sharedResourcesMap.values()) {
			UnversionedReference<SharedResource> reference = dcsr.getSharedResource();
			if (reference == null) {
				continue;
			}
			SharedResource current = reference.getCurrent();
			SharedResource latest = reference.getLatest();
			if (current != null) {
				ids.add(current.getId());
			}
			if (latest != null) {
				ids.add(latest.getId());
			}
		}
		return ids;
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error, which counts as 0 bytes; sizes are summed
		// recursively.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
