/*
 * Turns three inputs into memory state: the system's trim and low-memory callbacks, out-of-memory
 * reports from renderers, and heap use read on demand. A report stamps _lowMemoryReportedAt, which
 * isLowMemory treats as low memory for the following 30 s, and dispatches the matching signal on
 * the UI thread. onLifecycleWindowsInvalidated reads that state to switch far window locations on
 * or off.
 */
package com.gt.gtint.free.content;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches memory pressure: signals low memory and out-of-memory, and narrows the lifecycle window
 * (no far content) while memory is low.
 */
@Singleton
public class MemoryManager implements ComponentCallbacks2 {
	/**
	 * Heap use above this fraction of the maximum counts as low memory.
	 */
	private static final float LOW_HEAP_FRACTION = 0.85f;
	/**
	 * A low-memory or out-of-memory report counts for this long.
	 */
	private static final long LOW_MEMORY_REPORT_MS = 30000;

	private final ThreadUtils _threadUtils;
	private final SignalFactory.SignalImpl<Void> _lowMemorySignal;
	private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;
	private final SignalFactory.SignalImpl<Void> _lifecycleWindowsInvalidatedSignal;
	/**
	 * Elapsed-realtime stamp of the last report, -1 until the first; volatile because reports
	 * arrive from render threads.
	 */
	private volatile long _lowMemoryReportedAt = -1;

	@Inject
	public MemoryManager(SignalFactory signalFactory, ThreadUtils threadUtils) {
		_threadUtils = threadUtils;
		_lowMemorySignal = signalFactory.createSignal();
		_outOfMemorySignal = signalFactory.createSignal();
		_lifecycleWindowsInvalidatedSignal = signalFactory.createSignal();

		// Registers only when an application context exists; without it only out-of-memory reports
		// and heap use mark memory low.
		Context context = MainApplication.getAppContext();
		if (context != null) {
			context.registerComponentCallbacks(this);
		}
	}

	public Signal<Void> getLowMemorySignal() {
		return _lowMemorySignal;
	}

	public Signal<Void> getOutOfMemorySignal() {
		return _outOfMemorySignal;
	}

	/** Dispatched when content appeared for a page, so the collection re-applies the lifecycle windows. */
	public Signal<Void> getLifecycleWindowsInvalidatedSignal() {
		return _lifecycleWindowsInvalidatedSignal;
	}

	public boolean isLowMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Bytes in use of the heap the runtime has claimed so far.
		long used = runtime.totalMemory() - runtime.freeMemory();
		// elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the 30 s
		// window is not skewed by them.
		boolean recentlyReported = _lowMemoryReportedAt >= 0 && SystemClock.elapsedRealtime() - _lowMemoryReportedAt < LOW_MEMORY_REPORT_MS;
		// Example: with a 256 MB maximum, more than 217.6 MB in use counts as low even without a
		// report.
		return recentlyReported || used > runtime.maxMemory() * LOW_HEAP_FRACTION;
	}

	/**
	 * Called by the article controllers when their content controller appeared: while memory is
	 * low, far locations are disabled so only in-view and near content is loaded; then the
	 * collection is told to re-apply the windows to the new content.
	 */
	public void onLifecycleWindowsInvalidated() {
		// Decided once per call; far locations stay as set until the next call, even if memory
		// recovers meanwhile.
		boolean enableFar = !isLowMemory();
		// Enum constants are shared, so this setting applies to every user of WindowLocation at
		// once.
		for (WindowLocation location : WindowLocation.values()) {
			if (location.getLifecycleState() == IContentLifecycle.LifecycleState.FAR) {
				location.setEnabled(enableFar);
			}
		}
		DpsLog.v(DpsLogCategory.MEMORY, "MemoryManager.onLifecycleWindowsInvalidated far locations enabled=%s", enableFar);
		_lifecycleWindowsInvalidatedSignal.dispatch(null);
	}

	/**
	 * @param source the overlay or file whose decoding ran out of memory
	 * @param state the lifecycle state of the content being decoded, or null
	 */
	public void onOutOfMemory(Object source, IContentLifecycle.LifecycleState state) {
		DpsLog.e(DpsLogCategory.MEMORY, "Out of memory while loading %s (lifecycle state %s)", source, state);
		// Stamped before dispatching so listeners of the signal already see isLowMemory return
		// true.
		_lowMemoryReportedAt = SystemClock.elapsedRealtime();
		dispatchOnUiThread(_outOfMemorySignal);
	}

	@Override
	public void onTrimMemory(int level) {
		DpsLog.d(DpsLogCategory.MEMORY, "MemoryManager.onTrimMemory(%d)", level);
		// TRIM_MEMORY_UI_HIDDEN only means the UI went to the background, and RUNNING_MODERATE is
		// below the threshold; RUNNING_LOW, RUNNING_CRITICAL and the background levels count as
		// pressure.
		if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
			onLowMemory();
		}
	}

	@Override
	public void onLowMemory() {
		DpsLog.w(DpsLogCategory.MEMORY, "MemoryManager.onLowMemory");
		_lowMemoryReportedAt = SystemClock.elapsedRealtime();
		dispatchOnUiThread(_lowMemorySignal);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	private void dispatchOnUiThread(final SignalFactory.SignalImpl<Void> signal) {
		// Listeners always run on the UI thread, whatever thread made the report.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				signal.dispatch(null);
			}
		});
	}
}
