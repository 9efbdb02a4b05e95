/*
 * Presents the chunks of a CollectionChunks as FilteredPagedChunk wrappers, so readers see chunks
 * filtered by the shared visibility map. Each wrapper is created lazily and cached by chunk
 * identity, so every getter call and every signal for one underlying chunk yields the same wrapper
 * instance. Reads and loads delegate to the unfiltered list and wrap the result, while updates
 * pass straight through unwrapped. The constructor subscribes to the unfiltered added, merged and
 * removed signals, and the handlers re-dispatch each event on this object's own signals with
 * wrappers in place of raw chunks. Cache entries are dropped when a chunk is merged away or
 * removed.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view over a collection's chunks that hides the elements an entitlement visibility map mutes: every chunk is
 * wrapped in a FilteredPagedChunk, and the chunk signals are re-sent with the wrappers.
 */
public class FilteredCollectionChunks implements IChunkList {
	private final CollectionChunks _unfilteredChunks;
	private final Map<String, Boolean> _visibilityMap;
	private final SignalFactory _signalFactory;
	/**
	 * Keyed by reference, so two distinct chunks that are equal by equals still get separate
	 * wrappers. An entry lives until the merge or remove handler drops it.
	 */
	private final Map<ISignalingPagedChunk, FilteredPagedChunk> _filteredChunks = new IdentityHashMap<ISignalingPagedChunk, FilteredPagedChunk>();

	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
	private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;

	public FilteredCollectionChunks(CollectionChunks unfilteredChunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
		_unfilteredChunks = unfilteredChunks;
		_visibilityMap = visibilityMap;
		_signalFactory = signalFactory;
		_chunkAddedSignal = signalFactory.createSignal();
		_chunkMergedSignal = signalFactory.createSignal();
		_chunkRemovedSignal = signalFactory.createSignal();

		// The handler fields are declared below, but Java runs field initializers before the
		// constructor body, so they are already non-null when registered here.
		unfilteredChunks.getChunkAddedSignal().add(_chunkAddedHandler);
		unfilteredChunks.getChunkMergedSignal().add(_chunkMergedHandler);
		unfilteredChunks.getChunkRemovedSignal().add(_chunkRemovedHandler);
	}

	/**
	 * Synchronized so the get-then-put cannot build two wrappers for one chunk when called from
	 * getters and signal handlers at once. A null chunk maps to null and is never cached.
	 */
	private synchronized FilteredPagedChunk wrap(ISignalingPagedChunk chunk) {
		if (chunk == null) {
			return null;
		}
		FilteredPagedChunk filtered = _filteredChunks.get(chunk);
		if (filtered == null) {
			filtered = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
			_filteredChunks.put(chunk, filtered);
		}
		return filtered;
	}

	private synchronized FilteredPagedChunk unwrapAndForget(ISignalingPagedChunk chunk) {
		return _filteredChunks.remove(chunk);
	}

	@Override
	public ISignalingPagedChunk getLeadingChunk() {
		return wrap(_unfilteredChunks.getLeadingChunk());
	}

	@Override
	public List<ISignalingPagedChunk> getChunks() {
		final List<ISignalingPagedChunk> chunks = new ArrayList<ISignalingPagedChunk>();
		// Builds a new list on every call, but the elements are the cached wrappers, so two calls
		// return the same wrapper objects in the unfiltered order.
		for (ISignalingPagedChunk chunk : _unfilteredChunks.getChunks()) {
			chunks.add(wrap(chunk));
		}
		return chunks;
	}

	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable {
		// Exceptions from the unfiltered load propagate unchanged; a null result stays null.
		return wrap(_unfilteredChunks.loadAt(target));
	}

	@Override
	public void handleUpdate(PagedChunkUpdater cu) {
		_unfilteredChunks.handleUpdate(cu);
	}

	@Override
	public void mergeChunkIfOverlapped(PagedChunkUpdater cu) {
		_unfilteredChunks.mergeChunkIfOverlapped(cu);
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
		return _chunkAddedSignal;
	}

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
		return _chunkMergedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
		return _chunkRemovedSignal;
	}

	private final Signal.Handler<ISignalingPagedChunk> _chunkAddedHandler = new Signal.Handler<ISignalingPagedChunk>() {
		@Override
		public void onDispatch(ISignalingPagedChunk chunk) {
			_chunkAddedSignal.dispatch(wrap(chunk));
		}
	};

	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
		@Override
		public void onDispatch(PropertyChange<IChunkList> change) {
			final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
			final ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();
			// Wrapping the old chunk first means listeners get the wrapper they already hold, or a
			// fresh one if none was cached. Its cache entry is removed only after dispatch, while
			// the new chunk's wrapper stays cached.
			final FilteredPagedChunk oldFiltered = wrap(oldChunk);
			final FilteredPagedChunk newFiltered = wrap(newChunk);
			// The change's source is this filtered list rather than the unfiltered one, so
			// listeners never see raw chunks.
			_chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(FilteredCollectionChunks.this,
					change.getPropertyName(), oldFiltered, newFiltered, change.getOrigin()));
			unwrapAndForget(oldChunk);
		}
	};

	private final Signal.Handler<ISignalingPagedChunk> _chunkRemovedHandler = new Signal.Handler<ISignalingPagedChunk>() {
		@Override
		public void onDispatch(ISignalingPagedChunk chunk) {
			// The wrapper is looked up before dispatch and forgotten after it, so listeners can
			// still match it against the instance they were given.
			final FilteredPagedChunk filtered = wrap(chunk);
			_chunkRemovedSignal.dispatch(filtered);
			unwrapAndForget(chunk);
		}
	};
}
