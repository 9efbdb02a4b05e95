/*
 * Holds the shared lifecycle state of one content: its position relative to the viewport, focus,
 * ready state and the set of objects keeping its view hidden. The on… callbacks only record the
 * new state, plus the priority size and window location for near and far, leaving loading to
 * subclasses that override them and call super. Ready-state changes are dispatched to registered
 * handlers through a signal, and visibility is switched on the content's view as blockers come and
 * go.
 */
package com.gt.gtint.free.content.delegates;

import android.view.View;

import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Default lifecycle: keeps the state, focus, ready state and visibility blockers of one content and
 * signals every ready-state change.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {
	protected final IContent _content;
	protected final LoadPriority.ContentType _contentType;
	/**
	 * Every content starts as fully out of the window until the first lifecycle callback.
	 */
	protected volatile LifecycleState _state = LifecycleState.EXIT_FAR;
	protected volatile boolean _isFocused = false;
	/**
	 * Synchronized so blockers can be added and removed from any thread; callers that combine
	 * several checks, such as size and contains, synchronize on the set themselves.
	 */
	protected final Set<Object> _visibilityBlockers = Collections.synchronizedSet(new HashSet<Object>());
	/**
	 * Recorded only by onNear and onFar and kept through later transitions; getSubPriority reads
	 * the location.
	 */
	protected int _prioritySize = 0;
	protected WindowLocation _windowLocation = null;

	private volatile ReadyState _readyState = ReadyState.NONE;
	private final SignalFactory.SignalImpl<IContent> _readySignal;

	public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
		_content = content;
		_contentType = contentType;
		_readySignal = signalFactory.createSignal();
	}

	public LoadPriority.ContentType getContentType() {
		return _contentType;
	}

	@Override
	public ReadyState getReadyState() {
		return _readyState;
	}

	@Override
	public void setReadyState(ReadyState readyState) {
		// Handlers run only on an actual change, so setting the same state twice notifies once.
		if (_readyState != readyState) {
			_readyState = readyState;
			_readySignal.dispatch(_content);
		}
	}

	@Override
	public LifecycleState getLifecycleState() {
		return _state;
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readySignal.add(handler);
	}

	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readySignal.remove(handler);
	}

	@Override
	public void addVisibilityBlocker(Object visibilityBlocker) {
		// Any blocker hides the view, even when others already did.
		_visibilityBlockers.add(visibilityBlocker);
		View view = _content.getView();
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean removeVisibilityBlocker(Object visibilityBlocker) {
		boolean setVisible = false;
		// The view is shown only when this call really removed a blocker and none remain; removing
		// an unknown blocker returns false and changes nothing.
		if (_visibilityBlockers.remove(visibilityBlocker) && _visibilityBlockers.isEmpty()) {
			View view = _content.getView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
			setVisible = true;
		}
		return setVisible;
	}

	@Override
	public void onInView() {
		_state = LifecycleState.IN_VIEW;
	}

	@Override
	public void onNear(int prioritySize, WindowLocation location) {
		_state = LifecycleState.NEAR;
		_prioritySize = prioritySize;
		_windowLocation = location;
	}

	@Override
	public void onFar(int prioritySize, WindowLocation location) {
		_state = LifecycleState.FAR;
		_prioritySize = prioritySize;
		_windowLocation = location;
	}

	@Override
	public void onOutside() {
		_state = LifecycleState.OUTSIDE;
	}

	@Override
	public void onExitFar() {
		_state = LifecycleState.EXIT_FAR;
	}

	@Override
	public void onExitInView() {
		// Only an in-view content drops to OUTSIDE; any other state is left as it is.
		if (_state == LifecycleState.IN_VIEW) {
			_state = LifecycleState.OUTSIDE;
		}
	}

	@Override
	public void onFocus() {
		_isFocused = true;
	}

	@Override
	public void onUnfocus() {
		_isFocused = false;
	}

	/**
	 * The sub priority of a load: the window location's order within its distance, if known.
	 */
	protected int getSubPriority() {
		// 0 when no window location has been recorded yet.
		return _windowLocation != null ? _windowLocation.getSubPriorityWithinWindow() : 0;
	}
}
