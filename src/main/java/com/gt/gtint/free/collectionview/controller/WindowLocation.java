package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.content.delegates.IContentLifecycle.LifecycleState;

/**
 * Defines the possible window locations for a collection, each with a lifecycle state,
 * a distance from the in-view location and a sub-priority within that distance.
 */
public enum WindowLocation {

	IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true),

	NEAR_RIGHT(LifecycleState.NEAR, 1, 0, true),
	NEAR_DOWN(LifecycleState.NEAR, 1, 1, true),
	/**
	 * Left and up get negative distances, so NEAR_LEFT is at -1 while NEAR_RIGHT is at 1; the
	 * magnitude is the distance and the sign gives the side.
	 */
	NEAR_LEFT(LifecycleState.NEAR, -1, 2, true),
	NEAR_UP(LifecycleState.NEAR, -1, 3, true),

	FAR_RIGHT(LifecycleState.FAR, 2, 0, true),
	FAR_DOWN(LifecycleState.FAR, 2, 1, true),
	FAR_LEFT(LifecycleState.FAR, -2, 2, true),
	FAR_UP(LifecycleState.FAR, -2, 3, true);

	private final LifecycleState _initialState; // State restored by reset()
	/**
	 * This field is changeable state on a shared enum constant, so a change is seen by every user
	 * of that location until reset() puts back the initial state.
	 */
	private LifecycleState _state; // State in window
	private final int _distanceFromCenter; // Signed distance from the in-view location
	private final int _subPriorityWithinWindow;
	/**
	 * Volatile so a change made on one thread is seen on others, while _state has no such
	 * guarantee.
	 */
	private volatile boolean _enabled;

	/**
	 * center is the signed distance from the in-view location, and offset is the order within that
	 * distance: right is 0, down is 1, left is 2 and up is 3.
	 */
	WindowLocation(LifecycleState state, int center, int offset, boolean enabled) {
		_initialState = state;
		_state = state;
		_distanceFromCenter = center;
		_subPriorityWithinWindow = offset;
		_enabled = enabled;
	}

	public LifecycleState getLifecycleState() {
		return _state;
	}

	public void setLifecycleState(LifecycleState state) {
		_state = state;
	}

	public int getDistanceFromInView() {
		return _distanceFromCenter;
	}

	public int getSubPriorityWithinWindow() {
		return _subPriorityWithinWindow;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public void reset() {
		_state = _initialState;
	}
}
