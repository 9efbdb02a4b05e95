/*
 * Clears a collection's pin and releases the purge holds that pinning placed on it. doWork sets
 * the pin state to NONE and persists it. It then unregisters the collection as a purge blocker for
 * each Purgeable content element in every chunk of the collection's chunk list, and finally for
 * the collection itself. The whole unregister pass runs while this operation is registered as a
 * purge-operation blocker. The last step dismisses the swipeable download notification.
 * _purgeManager and _pinUtils come from injection and must be set before doWork runs.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

public class UnpinCollectionOperation extends Operation<OperationProgress>
{
	private final FilteredCollection _collection;
	private final String _collectionId;
	@Inject PurgeManager _purgeManager;
	@Inject PinUtils _pinUtils;
	
	
	public UnpinCollectionOperation(FilteredCollection collection)
	{
		super(true);
		_collection = collection;
		// The id is captured once at construction, so getThreadDescription and the log line read
		// it without calling into the collection.
		_collectionId = collection.getId();
	}
	
	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}

	@Override
	protected void doWork() throws Throwable
	{
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
		_collection.persist();
		// Every unregister call below runs between addPurgeOperationBlocker and
		// removePurgeOperationBlocker, so this operation stays registered with the purge manager
		// for the whole pass.
		_purgeManager.addPurgeOperationBlocker(this);
		final List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		for (ISignalingPagedChunk chunk : chunks)
		{
			final List<CollectionElement> collectionElements = chunk.getElements();
			for (CollectionElement collectionElement : collectionElements)
			{
				final ContentElement contentElement = collectionElement.getContentElement();
				// Only Purgeable elements can be released, and any other content element in the
				// chunk is skipped.
				if (contentElement instanceof Purgeable)
				{
					_purgeManager.unregisterPurgeBlocker((Purgeable)contentElement, _collection, true, false);
				}
			}
		}
		// The collection is released with itself as the blocker, after all of its elements have
		// been handled.
		_purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
		_purgeManager.removePurgeOperationBlocker(this);
		_pinUtils.dismissSwipeableDownloadNotification(_collection);
	}



}
