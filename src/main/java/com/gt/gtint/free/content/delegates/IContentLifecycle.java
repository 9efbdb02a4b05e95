/*
 * Defines the lifecycle every content follows: where it sits relative to the viewport, how ready
 * it is to be shown, what keeps it hidden and whether it has focus. Callers move content between
 * states with the on… callbacks and listen to ready-state changes through handlers.
 */
package com.gt.gtint.free.content.delegates;

import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.signal.Signal;

/**
 * The lifecycle of one piece of content: where it sits relative to the viewport, how ready it is to
 * be shown and what keeps it hidden.
 */
public interface IContentLifecycle {

	/**
	 * Ordered from most to least urgent; LoadPriority compares the ordinals.
	 */
	enum LifecycleState {
		IN_VIEW,
		NEAR,
		FAR,
		OUTSIDE,
		EXIT_FAR
	}

	/**
	 * Ordered from least to most ready; ContentReadyHandler compares the ordinals.
	 */
	enum ReadyState {
		NONE,
		PARTIAL,
		FULL
	}

	ReadyState getReadyState();

	/**
	 * In ContentLifecycleDelegate, handlers are notified only when the state really changes.
	 */
	void setReadyState(ReadyState readyState);

	LifecycleState getLifecycleState();

	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

	void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

	void addVisibilityBlocker(Object visibilityBlocker);

	/**
	 * @return true when the last blocker was removed and the content became visible.
	 */
	boolean removeVisibilityBlocker(Object visibilityBlocker);

	void onInView();

	void onNear(int prioritySize, WindowLocation location);

	void onFar(int prioritySize, WindowLocation location);

	void onOutside();

	void onExitFar();

	/**
	 * In ContentLifecycleDelegate this acts only when the content is currently in view.
	 */
	void onExitInView();

	/**
	 * Focus is tracked separately from position; web overlays need both focus and in view to auto
	 * start.
	 */
	void onFocus();

	void onUnfocus();
}
