/*
 * Keeps one collection's chunks in an ordered list guarded by this object's monitor, and fills it
 * lazily from the database the first time any public accessor runs. New chunks enter through
 * createPagedChunk, loadAt or handleUpdate, which all end in addIfAbsent; it appends the chunk and
 * fires the added signal after releasing the lock. mergeChunkIfOverlapped folds every chunk that
 * shares elements into the updated one: it renumbers and rewrites the element rows, moves the
 * surviving chunk to the earlier of the two positions, and fires one merged signal per absorbed
 * chunk once the lock is released. The three signals are created on first access under the same
 * monitor.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.HttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * The ordered list of the loaded pages (chunks) of one collection; the first is the leading chunk. Pages come from
 * the collection's elements JSON, from the database, or from a findElement request, and overlapping pages are
 * merged into one.
 */
public class CollectionChunks implements IChunkList {
	/**
	 * Field-injected, so these stay null until the injector fills them after construction.
	 */
	@Inject EntityFactory _entityFactory;
	@Inject SignalFactory _signalFactory;
	@Inject HttpUtils _httpUtils;
	@Inject DatabaseUtils _databaseUtils;

	private final Collection _collection;
	/**
	 * Index 0 is the leading chunk. The list is guarded by this object's monitor, and getChunks
	 * hands out only copies of it.
	 */
	private final List<ISignalingPagedChunk> _chunks = new ArrayList<ISignalingPagedChunk>();
	/**
	 * Set before the database query, so the load runs at most once, even when it fails or the
	 * collection has nothing stored.
	 */
	private boolean _hasLoadedChunks = false;

	/**
	 * Created on first access by the synchronized getters below and never reset.
	 */
	private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
	private SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
	private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;

	public CollectionChunks(Collection collection) {
		_collection = collection;
	}

	public Collection getCollection() {
		return _collection;
	}

	/**
	 * Builds a chunk from a page of the elements JSON; it joins the list, merged with any chunk it overlaps.
	 */
	public PagedChunk createPagedChunk(ElementsDescriptor desc) {
		// Stored chunks are loaded first so that they take the front of the list; the new chunk is
		// then appended after them rather than taking the leading slot ahead of them.
		loadPersistedChunks();
		final PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
		addIfAbsent(chunk);
		return chunk;
	}

	/**
	 * Builds a chunk holding exactly the given (sideloaded) elements.
	 */
	public PagedChunk createPagedChunk(List<CollectionElement> elements) {
		loadPersistedChunks();
		final PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
		addIfAbsent(chunk);
		return chunk;
	}

	@Override
	public ISignalingPagedChunk getLeadingChunk() {
		loadPersistedChunks();
		synchronized (this) {
			// Null while nothing has been stored or added.
			return _chunks.isEmpty() ? null : _chunks.get(0);
		}
	}

	@Override
	public List<ISignalingPagedChunk> getChunks() {
		loadPersistedChunks();
		synchronized (this) {
			// Returns a snapshot copy, so callers can iterate it while chunks are being added or
			// merged.
			return new ArrayList<ISignalingPagedChunk>(_chunks);
		}
	}

	/**
	 * Finds the loaded chunk holding the target element, or fetches the page around it through the collection's
	 * findElement link. Without a target the leading chunk is returned.
	 */
	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable {
		// If any part of the target is missing, the leading chunk is returned and no request is
		// made.
		if (loadAtTarget == null || loadAtTarget.target == null || loadAtTarget.target.name == null) {
			return getLeadingChunk();
		}
		final LoadAt.Target target = loadAtTarget.target;

		// Loaded chunks are searched first, so a request goes out only when no chunk holds an
		// element with that name and type.
		ISignalingPagedChunk chunk = findChunk(target);
		if (chunk != null) {
			return chunk;
		}

		final String findElementHref = _collection.getFindElementHref();
		if (findElementHref == null) {
			DpsLog.w(DpsLogCategory.CHUNKS, "Collection %s has no findElement link, cannot load %s", _collection.getName(), target);
			return getLeadingChunk();
		}

		final Map<String, String> vars = new HashMap<String, String>();
		vars.put("entityName", target.name);
		// With no target type the request asks for an article, while findChunk below then accepts
		// any content type.
		vars.put("entityType", target.type != null ? target.type.name : LoadAt.TargetType.ARTICLE.name);
		// A blocking fetch; anything it throws propagates through the Throwable this method
		// declares.
		final ElementsDescriptor elements = PagedChunk.loadAt(_httpUtils.expandTemplates(findElementHref, vars));

		final PagedChunk loaded = createPagedChunk(elements);
		// The search is repeated because the target may now sit in a different chunk than the one
		// just built; the built chunk is returned only as a fallback.
		chunk = findChunk(target);
		return chunk != null ? chunk : loaded;
	}

	/**
	 * A new chunk joins the list (at the front when the list is empty, else at the back), unless a merge already
	 * put it there.
	 */
	@Override
	public void handleUpdate(PagedChunkUpdater cu) {
		// Nothing is added when the update produced no chunk.
		if (cu.thisChunk == null) {
			return;
		}
		addIfAbsent(cu.thisChunk);
	}

	/**
	 * Merges every chunk that shares elements with the updated chunk into it: the other chunk's elements before
	 * and after the shared ones are added to the updated chunk (with its page links), the duplicates and the other
	 * chunk are removed from the database, and the merged signal reports (old chunk, merging chunk).
	 */
	@Override
	public void mergeChunkIfOverlapped(PagedChunkUpdater cu) {
		// Only a PagedChunk exposes the element list and page links that merge rewrites, so other
		// chunk types are left untouched.
		if (!(cu.thisChunk instanceof PagedChunk)) {
			return;
		}
		loadPersistedChunks();
		final PagedChunk target = (PagedChunk) cu.thisChunk;
		final List<ISignalingPagedChunk> mergedChunks = new ArrayList<ISignalingPagedChunk>();

		synchronized (this) {
			// Iterates over a copy because matched chunks are removed from _chunks inside the
			// loop.
			for (ISignalingPagedChunk candidate : new ArrayList<ISignalingPagedChunk>(_chunks)) {
				if (candidate == target || !(candidate instanceof PagedChunk)) {
					continue;
				}
				final PagedChunk other = (PagedChunk) candidate;
				if (merge(target, other, cu)) {
					// The absorbed chunk's slot decides where the survivor goes: if the target is
					// missing or sits later, it moves into that slot. For example, [A, B, T]
					// merging B gives position 1 and then [A, T] with T at index 1, so nothing
					// moves. [B, A, T] gives position 0, then [A, T] with T at 1 > 0, so T moves
					// to index 0 and the list becomes [T, A].
					final int position = _chunks.indexOf(other);
					_chunks.remove(other);
					final int current = _chunks.indexOf(target);
					if (current < 0 || current > position) {
						_chunks.remove(target);
						// The index is clamped to the list's current bounds because removing the
						// target may have shortened the list.
						_chunks.add(Math.max(0, Math.min(position, _chunks.size())), target);
					}
					mergedChunks.add(other);
				}
			}
		}

		// Signals are dispatched after the monitor is released, so listeners run without this
		// list's lock held.
		for (ISignalingPagedChunk merged : mergedChunks) {
			DpsLog.d(DpsLogCategory.CHUNKS, "Merged chunk %s into %s", merged, target);
			getChunkMergedSignalImpl().dispatch(new PropertyChange<IChunkList>(this, "chunks", merged, target, cu));
		}
	}

	/**
	 * Uses getKey to find the first and last element of other that also appears in target; the
	 * shared span between them is dropped. For example, with target keys {c, d, e} and other [a,
	 * b, c, d, x], firstShared is 2 and lastShared is 3. The prefix is [a, b], the suffix is [x]
	 * and the duplicates are [c, d], so target becomes [a, b, c, d, e, x] with indices 0 to 5.
	 */
	private boolean merge(PagedChunk target, PagedChunk other, PagedChunkUpdater cu) {
		final LinkedList<CollectionElement> targetElements = target.getElements();
		final LinkedList<CollectionElement> otherElements = other.getElements();

		final Set<String> targetKeys = new HashSet<String>();
		for (CollectionElement element : targetElements) {
			targetKeys.add(getKey(element));
		}

		int firstShared = -1;
		int lastShared = -1;
		for (int i = 0; i < otherElements.size(); i++) {
			if (targetKeys.contains(getKey(otherElements.get(i)))) {
				if (firstShared < 0) {
					firstShared = i;
				}
				lastShared = i;
			}
		}
		// When no key is shared the chunks are unrelated, and neither one is touched.
		if (firstShared < 0) {
			return false;
		}

		// Copied into fresh lists so that later changes to other's element list cannot change
		// them.
		final List<CollectionElement> prefix = new ArrayList<CollectionElement>(otherElements.subList(0, firstShared));
		final List<CollectionElement> suffix = new ArrayList<CollectionElement>(otherElements.subList(lastShared + 1, otherElements.size()));
		final List<CollectionElement> duplicates = new ArrayList<CollectionElement>(otherElements.subList(firstShared, lastShared + 1));

		// The rows of the shared span are deleted one at a time; a failure is logged and the merge
		// carries on.
		for (CollectionElement duplicate : duplicates) {
			try {
				duplicate.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove a merged CollectionElement");
			}
		}

		// Under the chunk's element lock, every element, old or moved, is reassigned to target's
		// id and renumbered from 0.
		synchronized (target._elementsLock) {
			targetElements.addAll(0, prefix);
			targetElements.addAll(suffix);
			int index = 0;
			for (CollectionElement element : targetElements) {
				element.setChunkId(target.getId());
				element.setIndex(index++);
			}
		}
		// Page links follow the side that grew: a prefix brings other's previous page, a suffix
		// brings its next page, and the updater records which neighbour was merged.
		if (!prefix.isEmpty()) {
			target.setPrevPage(other.getPrevPage());
			cu.prevChunkMerged = other;
		}
		if (!suffix.isEmpty()) {
			target.setNextPage(other.getNextPage());
			cu.nextChunkMerged = other;
		}
		// When other lay entirely within target, it is still recorded as the merged previous
		// neighbour, so callers can see that it was absorbed.
		if (prefix.isEmpty() && suffix.isEmpty()) {
			cu.prevChunkMerged = other;
		}
		// Elements moved to higher indices are written from the highest down, so no two rows of the chunk ever
		// share an index while the batch runs.
		final List<CollectionElement> toPersist = new ArrayList<CollectionElement>(targetElements);
		// The reversal is needed only when a prefix shifted existing elements to higher indices; a
		// suffix alone moves no index.
		if (!prefix.isEmpty()) {
			Collections.reverse(toPersist);
		}
		_databaseUtils.persistCollectionElementsInBatch(toPersist);
		// Runs after the batch write so the viewable list is built from the renumbered elements.
		target.updateViewableElementsList();

		try {
			// The absorbed chunk's own row is removed last, after its elements have been moved
			// under target.
			other.unpersist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove a merged PagedChunk");
		}
		return true;
	}

	/**
	 * An element with no content element is keyed by its own id, so two such elements match only
	 * when they are the same element.
	 */
	private static String getKey(CollectionElement element) {
		final ContentElement<?> content = element.getContentElement();
		return content == null ? "element:" + element.getId() : content.getId();
	}

	/**
	 * Scans every element of every chunk on snapshot copies; when several chunks match, the first
	 * in list order wins.
	 */
	private ISignalingPagedChunk findChunk(LoadAt.Target target) {
		for (ISignalingPagedChunk chunk : getChunks()) {
			for (CollectionElement element : chunk.getElementsClone()) {
				final ContentElement<?> content = element.getContentElement();
				if (content != null && target.name.equals(content.getName()) && matchesType(content, target.type)) {
					return chunk;
				}
			}
		}
		return null;
	}

	/**
	 * A null type, or any other type, accepts all content.
	 */
	private static boolean matchesType(ContentElement<?> content, LoadAt.TargetType type) {
		if (type == LoadAt.TargetType.VIEW) {
			return content instanceof Collection;
		}
		if (type == LoadAt.TargetType.ARTICLE) {
			return content instanceof Article;
		}
		return true;
	}

	/**
	 * Membership is tested with List.contains, which uses equals. The signal fires outside the
	 * monitor and only when the chunk was actually inserted.
	 */
	private void addIfAbsent(ISignalingPagedChunk chunk) {
		boolean added = false;
		synchronized (this) {
			if (!_chunks.contains(chunk)) {
				_chunks.add(chunk);
				added = true;
			}
		}
		if (added) {
			getChunkAddedSignalImpl().dispatch(chunk);
		}
	}

	/**
	 * Loads this collection's stored chunks once; the one without a previous page leads. A search or sideloaded
	 * collection's chunks live in memory only (its elements are not stored).
	 */
	private void loadPersistedChunks() {
		synchronized (this) {
			if (_hasLoadedChunks) {
				return;
			}
			_hasLoadedChunks = true;
			// The flag is already set here, so these collections also never query the database on
			// later calls.
			if (_collection == null || _collection.isSearch() || _collection.isSideloaded() || _collection.getId() == null) {
				return;
			}
			try {
				final List<PagedChunk> stored;
				// The chunk table lock is taken while this list's monitor is held.
				synchronized (PagedChunk.DATABASE_LOCK) {
					stored = PagedChunk.getDao().queryBuilder().orderBy("id", true).where().eq("collectionId", _collection).query();
				}
				ISignalingPagedChunk leading = null;
				for (PagedChunk chunk : stored) {
					// Rows come back ordered by id. The first row with no previous page leads, and
					// the rest follow in id order; for example, stored [c1 prev=p, c2 prev=null,
					// c3 prev=q] loads as [c2, c1, c3].
					if (leading == null && chunk.getPrevPage() == null) {
						leading = chunk;
					}
				}
				if (leading != null) {
					_chunks.add(leading);
				}
				for (PagedChunk chunk : stored) {
					if (chunk != leading) {
						_chunks.add(chunk);
					}
				}
			} catch (SQLException e) {
				// The flag stays set on failure, so the load is not retried and the list holds
				// only chunks added later.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the PagedChunks of %s", _collection);
			}
		}
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
		return getChunkAddedSignalImpl();
	}

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
		return getChunkMergedSignalImpl();
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
		return getChunkRemovedSignalImpl();
	}

	/**
	 * Synchronized on this, the same monitor as the chunk list, so concurrent callers never create
	 * two signals.
	 */
	private synchronized SignalFactory.SignalImpl<ISignalingPagedChunk> getChunkAddedSignalImpl() {
		if (_chunkAddedSignal == null) {
			_chunkAddedSignal = _signalFactory.createSignal();
		}
		return _chunkAddedSignal;
	}

	private synchronized SignalFactory.SignalImpl<PropertyChange<IChunkList>> getChunkMergedSignalImpl() {
		if (_chunkMergedSignal == null) {
			_chunkMergedSignal = _signalFactory.createSignal();
		}
		return _chunkMergedSignal;
	}

	private synchronized SignalFactory.SignalImpl<ISignalingPagedChunk> getChunkRemovedSignalImpl() {
		if (_chunkRemovedSignal == null) {
			_chunkRemovedSignal = _signalFactory.createSignal();
		}
		return _chunkRemovedSignal;
	}
}
