/*
 * Immutable value sent with a chunk's elements-added signal. The three final fields are set once
 * by the constructor and read directly by listeners, and the element list is kept as the caller
 * passed it, not copied.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Payload of a chunk's elements-added signal: which chunk, which elements, and whether they were put at its front
 * or its back.
 */
public class ChunkElementsAddedData {
	public enum LocationAdded {
		FRONT,
		BACK
	}

	public final ISignalingPagedChunk chunk;
	public final List<CollectionElement> elementsAdded;
	public final LocationAdded locationAdded;

	public ChunkElementsAddedData(ISignalingPagedChunk chunk, List<CollectionElement> elementsAdded, LocationAdded locationAdded) {
		this.chunk = chunk;
		this.elementsAdded = elementsAdded;
		this.locationAdded = locationAdded;
	}
}
