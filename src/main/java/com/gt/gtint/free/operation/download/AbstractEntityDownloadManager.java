/*
 * Base for per-entity download managers that track whether downloads are pending and publish each
 * change on a Boolean signal. Subclasses report their state through setHasPendingDownloads and
 * must support adding and removing download blockers.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

public abstract class AbstractEntityDownloadManager {

	/**
	 * Whether the entity has pending downloads. Every change is dispatched on the has-downloads signal.
	 */
	private boolean _hasPendingDownloads = false;
	private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;

	protected AbstractEntityDownloadManager(SignalFactory signalFactory) {
		_hasDownloadsSignal = signalFactory.createSignal();
	}

	public Signal<Boolean> getHasDownloadsSignal() {
		return _hasDownloadsSignal;
	}

	/**
	 * Dispatches only when the value actually changes, so repeated calls with the same value are
	 * no-ops. Dispatching inside the lock keeps listeners seeing changes in the order they were
	 * made.
	 */
	protected synchronized void setHasPendingDownloads(boolean hasDownloads) {
		if (_hasPendingDownloads != hasDownloads) {
			_hasPendingDownloads = hasDownloads;
			_hasDownloadsSignal.dispatch(_hasPendingDownloads);
		}
	}

	synchronized boolean hasPendingDownloads() {
		return _hasPendingDownloads;
	}

	abstract void addDownloadBlocker(Object blocker, boolean pauseCurrent);
	abstract Entity getEntity();
	abstract void removeDownloadBlocker(Object blocker);
}
