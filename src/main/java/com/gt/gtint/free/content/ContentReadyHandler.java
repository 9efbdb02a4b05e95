/*
 * Tracks whether every item in a content list has reached at least a given ReadyState, and tells a
 * listener to show or hide content under a key. Items are split into ready and pending sets. The
 * handler registers itself with each item's lifecycle delegate, and each dispatch moves an item
 * between the sets. updateContentShown calls the listener only when the all-ready condition flips.
 * The sets are plain HashSets, so off-thread dispatches are reposted to the UI thread.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.content.delegates.IContentLifecycle.ReadyState;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ContentReadyHandler created for tracking ready content.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {
	
	private final Object _key;
	private final Set<IContent> _pendingContent = new HashSet<IContent>();
	private final Set<IContent> _readyContent = new HashSet<IContent>();
	private boolean _enabled = true;
	private boolean _contentShown = false;
	private final ContentReadyListener _listener;
	private final List<IContent> _contentList;
	private final ReadyState _readyState;
	/**
	 * Readiness is compared by enum ordinal, so any state declared at or after the target state
	 * counts as ready.
	 */
	private final int _readyStateOrdinal;
    private final ThreadUtils _threadUtils;

	public interface ContentReadyListener {
		public void onHideContent(Object key);
		public void onShowContent(Object key);
	}

	public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, ReadyState readyState, ThreadUtils threadUtils) {

        _threadUtils = threadUtils;
        _key = key;
		_listener = listener;
		_contentList = contentList;
		_readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();
		for (IContent content : contentList) {
			if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(content);
			} else {
				_pendingContent.add(content);
			}
			content.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}
		// With an empty list, or with every item already ready, onShowContent fires from inside
		// the constructor.
		updateContentShown();
	}

	public void setEnabled(boolean enabled) {
		// Repeating the current value does nothing, which avoids registering this handler twice on
		// each delegate.
		if (_enabled != enabled) {
			_enabled = enabled;
			for (IContent content : _contentList) {
				if (_enabled) {
					ReadyState readyState = content.getLifecycleDelegate().getReadyState();
					if (readyState.ordinal() >= _readyStateOrdinal) {
						_readyContent.add(content);
						_pendingContent.remove(content);
					} else {
						_pendingContent.add(content);
						_readyContent.remove(content);
					}
					content.getLifecycleDelegate().addReadyToDisplayHandler(this);
				} else {
					// Disabling unregisters the handler and empties both sets but leaves
					// _contentShown as it was, so no hide callback fires. On re-enable, the
					// rebuilt sets are compared against that old flag.
					content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}
			
			if (_enabled) {
				updateContentShown();
			}
		}
	}
	
	@Override
	public void onDispatch(final IContent data) {
        // The reposted call runs on the main thread, so it takes the branch below.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        } else if (_enabled) {
			// The state is read again now rather than taken from the signal, so a later change
			// that happened before this runs is already reflected.
			ReadyState readyState = data.getLifecycleDelegate().getReadyState();
			if (readyState.ordinal() >= _readyStateOrdinal) {
				_readyContent.add(data);
				_pendingContent.remove(data);
			} else {
				_pendingContent.add(data);
				_readyContent.remove(data);
			}
			DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);
			updateContentShown();
		}
	}

	private void updateContentShown() {
		// For example, with three items of which two are ready, the content hides only if it was
		// shown. When the last item turns ready, onShowContent fires once, and further ready
		// signals change nothing.
		if (_pendingContent.isEmpty()) {
			if (!_contentShown) {
				_contentShown = true;
				_listener.onShowContent(_key);
			}
		} else {
			if (_contentShown) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}
}
