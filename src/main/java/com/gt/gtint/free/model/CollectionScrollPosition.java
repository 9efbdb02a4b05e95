/*
 * Immutable, serializable snapshot of a pager's position in one collection. The indices and the
 * focus name survive serialization, while the transient chunk and element list come back null;
 * getViewableElements and getViewablePosition treat a null list as empty. equals compares the
 * chunk by reference and hashCode leaves the chunk out, so positions that are equal still hash
 * alike.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * The position within a collection's pager: the visible window (left, right), the focused element and its name.
 * Only the indices and the focus name are stored; the chunk and the element snapshot are transient.
 */
public class CollectionScrollPosition extends ScrollPosition {
	private static final long serialVersionUID = 1L;

	private final int _leftIndex;
	private final int _rightIndex;
	private final int _focusIndex;
	private final String _focusEntityName;
	private final transient ISignalingPagedChunk _chunk;
	private final transient List<CollectionElement> _viewableElements;

	/**
	 * A position holding only a name: window and focus are 0 and there is no element list, so
	 * getViewablePosition always returns -1 for it.
	 */
	public CollectionScrollPosition(String focusEntityName) {
		this(0, 0, 0, focusEntityName, null, null);
	}

	public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName,
			ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
		_leftIndex = leftIndex;
		_rightIndex = rightIndex;
		_focusIndex = focusIndex;
		_focusEntityName = focusEntityName;
		_chunk = chunk;
		_viewableElements = viewableElements;
	}

	public int getLeftIndex() {
		return _leftIndex;
	}

	public int getRightIndex() {
		return _rightIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	public String getFocusEntityName() {
		return _focusEntityName;
	}

	public ISignalingPagedChunk getChunk() {
		return _chunk;
	}

	public List<CollectionElement> getViewableElements() {
		// Returns a fresh empty list when none is held, for example after deserialization, so
		// callers never receive null.
		return _viewableElements != null ? _viewableElements : new ArrayList<CollectionElement>();
	}

	/**
	 * The index of the named element among the viewable elements, or -1.
	 */
	public int getViewablePosition(String entityName) {
		// Matches on the content name. The first match wins, and elements with no content element
		// are skipped.
		if (entityName == null || _viewableElements == null) {
			return -1;
		}
		for (int i = 0; i < _viewableElements.size(); i++) {
			final ContentElement<?> content = _viewableElements.get(i).getContentElement();
			if (content != null && entityName.equals(content.getName())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		// Compares only the left and right bounds, so two positions whose focus differs inside the
		// same window count as equal here.
		if (!(other instanceof CollectionScrollPosition)) {
			return false;
		}
		final CollectionScrollPosition o = (CollectionScrollPosition) other;
		return _leftIndex == o._leftIndex && _rightIndex == o._rightIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CollectionScrollPosition)) {
			return false;
		}
		final CollectionScrollPosition other = (CollectionScrollPosition) o;
		// The chunk is compared by reference; after deserialization both chunks are null, so they
		// compare equal.
		return _leftIndex == other._leftIndex && _rightIndex == other._rightIndex && _focusIndex == other._focusIndex
				&& (_focusEntityName == null ? other._focusEntityName == null : _focusEntityName.equals(other._focusEntityName))
				&& _chunk == other._chunk;
	}

	@Override
	public int hashCode() {
		// Leaving the chunk out keeps hashCode consistent with equals, because equal positions
		// always share these four fields.
		int result = _leftIndex;
		result = 31 * result + _rightIndex;
		result = 31 * result + _focusIndex;
		result = 31 * result + (_focusEntityName != null ? _focusEntityName.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "[CollectionScrollPosition left=" + _leftIndex + " right=" + _rightIndex + " focus=" + _focusIndex
				+ " name=" + _focusEntityName + "]";
	}
}
