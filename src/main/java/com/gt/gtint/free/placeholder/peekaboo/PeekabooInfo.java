/*
 * Plain holder of one item's state for the debug tiles. PeekabooView reads it to pick a tile
 * colour and to draw text rows: the downloaded flag, the operation state, the lifecycle state, the
 * position in the collection and the download time.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import com.gt.gtint.free.collectionview.controller.AbstractEntityViewController;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

public class PeekabooInfo
{
	public AbstractEntityViewController viewController = null;
	public int currentCollectionSize = 0;
	public boolean downloaded = false;
	public Long downloadStartTime = 0l;
	/**
	 * Boxed Long set to 0; a tile shows "N/A" for a duration of 0.
	 */
	public Long downloadDuration = 0l;
	public Operation<OperationProgress> operation = null;
	public WindowLocation location = null;
	public IContentLifecycle.LifecycleState state = null;
}
