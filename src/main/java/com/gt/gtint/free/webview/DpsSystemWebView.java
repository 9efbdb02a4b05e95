/*
 * A Cordova system web view configured from a DpsWebViewContext that the factory sets before the
 * engine calls initEngine. onTouchEvent records the latest screen coordinates and, under the
 * instance lock, owned copies of the latest down and up events, then routes the event: rejected or
 * non-interactive touches return false, a gesture handed to CENTRAL goes to the central gesture
 * detector in screen coordinates, and anything else goes to the page.
 * cancelCurrentGestureForWebView switches a running gesture to CENTRAL on the UI thread by
 * cancelling it in the page and replaying the saved down event centrally. Scroll changes are
 * debounced into one onScrollEnd that reports the overall direction to listeners.
 */
package com.gt.gtint.free.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.web.WebViewUtils;

import org.apache.cordova.engine.SystemWebView;

import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Inject;

/**
 * The Cordova web view of articles, cards and web overlays. It installs the viewer's web clients,
 * JavaScript bridges and HTML contract, and shares each touch stream between the page and the
 * central gesture detector (the page's scripts report their touches through the JavaScript
 * interface, see {@link JavascriptEventToViewerGesture}).
 */
@SuppressLint({"ViewConstructor", "AddJavascriptInterface", "SetJavaScriptEnabled"})
public class DpsSystemWebView extends SystemWebView {
	/**
	 * The name under which the injected event-bridge scripts reach {@link DpsWebViewJavascriptInterface}.
	 */
	public static final String JAVASCRIPT_INTERFACE_NAME = "adobeDPSEventBridge";

	/**
	 * A scroll counts as ended when no scroll change came for this long.
	 */
	private static final long SCROLL_END_DELAY_MS = 150;

	// Filled by the injection in the constructor.
	@Inject WebViewUtils _webViewUtils;
	@Inject DpsGestureDetector _centralGestureDetector;

	private DpsWebViewContext _dpsWebViewContext = null;
	private DpsSystemWebViewClient _webViewClient = null;
	private IHtmlContract _htmlContract = null;
	// Volatile so a target set on another thread is seen by the UI thread's touch routing.
	private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	// Owned copies, recycled when replaced; read and written only under the instance lock, and
	// handed out once by the retrieve methods.
	private MotionEvent _latestDownEvent = null;
	private MotionEvent _latestUpEvent = null;
	// Volatile raw screen coordinates, updated on every touch and read without the lock.
	private volatile float _latestX = 0;
	private volatile float _latestY = 0;
	// Copy-on-write so a listener may remove itself while onScrollEnd iterates over the set.
	private final CopyOnWriteArraySet<DpsAbstractWebView.ScrollListener> _scrollListeners = new CopyOnWriteArraySet<DpsAbstractWebView.ScrollListener>();
	// True from the first scroll change until the debounced end; touched only on the UI thread.
	private boolean _scrolling = false;
	// The scroll position before the first change of the current scroll, used for the net
	// displacement.
	private int _scrollStartX = 0;
	private int _scrollStartY = 0;

	// One shared instance, so removeCallbacks can find and drop the pending end before a new one
	// is posted.
	private final Runnable _scrollEndRunnable = new Runnable() {
		@Override
		public void run() {
			onScrollEnd();
		}
	};

	public DpsSystemWebView(Context context) {
		super(context);
		// Injection happens in the constructor, so the injected fields are set before initEngine
		// uses them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Set by the factory before the engine is made.
	 */
	public void setContext(DpsWebViewContext dpsWebViewContext) {
		_dpsWebViewContext = dpsWebViewContext;
	}

	public DpsWebViewContext getDpsWebViewContext() {
		return _dpsWebViewContext;
	}

	/**
	 * Called by the engine's constructor: installs the clients, the JavaScript interfaces and the
	 * settings of this view's content.
	 */
	public void initEngine(DpsSystemWebViewEngine engine) {
		// setContext must have been called before this, since the context is dereferenced here
		// without a check.
		CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
		DynamicContentContext contentContext = _dpsWebViewContext.getContentContext();
		boolean isMigrated = _dpsWebViewContext.isMigrated();

		_webViewClient = new DpsSystemWebViewClient(engine, collectionContext, contentContext, isMigrated);
		setWebViewClient(_webViewClient);
		setWebChromeClient(new DpsSystemWebChromeClient(engine));

		// The object becomes reachable from page scripts under JAVASCRIPT_INTERFACE_NAME, taking
		// effect with the next page load.
		addJavascriptInterface(new DpsWebViewJavascriptInterface(collectionContext, contentContext, new JavascriptEventToViewerGesture(this), _dpsWebViewContext.getWebViewId()), JAVASCRIPT_INTERFACE_NAME);
		// A migrated context gets MigratedHtmlContract; any other gets JupiterHtmlContract.
		_htmlContract = isMigrated ? new MigratedHtmlContract(this) : new JupiterHtmlContract(this, collectionContext);

		// Caching stays enabled when there is no content context.
		_webViewUtils.applyViewerConfig(this, contentContext == null || contentContext.isWebViewCachingEnabled());
		WebSettings settings = getSettings();
		boolean scaleToFit = _dpsWebViewContext.scaleContentToFit();
		// Wide viewport and overview mode together scale the page's layout width down to fit the
		// view.
		settings.setUseWideViewPort(scaleToFit);
		settings.setLoadWithOverviewMode(scaleToFit);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		// Without the transparent option the default background is kept.
		if (_dpsWebViewContext.useTransparentBackground()) {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public DpsSystemWebViewClient getDpsWebViewClient() {
		return _webViewClient;
	}

	public boolean loadContent(String url) {
		loadUrl(url);
		// Always true; the outcome of the load is not reported through this value.
		return true;
	}

	public void unloadContent() {
		// Loading about:blank drops the current page's content.
		loadUrl("about:blank");
	}

	public void addScrollListener(DpsAbstractWebView.ScrollListener listener) {
		_scrollListeners.add(listener);
	}

	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener) {
		_scrollListeners.remove(listener);
	}

	/**
	 * Called by the web view client when a page (other than about:blank) has loaded.
	 */
	public void onPageFinished() {
		if (_dpsWebViewContext != null) {
			_dpsWebViewContext.onPageFinished();
		}
	}

	public boolean isViewerNavigationEnabled() {
		// With no contract yet, before initEngine, viewer navigation counts as enabled.
		return _htmlContract == null || _htmlContract.isViewerNavigationEnabled();
	}

	public IDpsWebViewSetting.WebViewType getWebViewType() {
		return _dpsWebViewContext != null ? _dpsWebViewContext.getWebViewType() : null;
	}

	public void setGestureTarget(GestureTarget gestureTarget) {
		_gestureTarget = gestureTarget;
	}

	public GestureTarget getGestureTarget() {
		return _gestureTarget;
	}

	/**
	 * The page gave up the current gesture: the page gets a cancel and the rest of the touch stream
	 * goes to the central gesture detector. May be called from the JavaScript thread.
	 */
	public void cancelCurrentGestureForWebView() {
		post(new Runnable() {
			@Override
			public void run() {
				// Already central means the page was already cancelled, so a repeated call sends
				// no second cancel.
				if (_gestureTarget == GestureTarget.CENTRAL) {
					return;
				}
				long now = SystemClock.uptimeMillis();
				// A cancel at 0,0 ends the page's current gesture; consumeTouchEvent bypasses the
				// routing, so the cancel is neither recorded nor sent to the central detector.
				MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				consumeTouchEvent(cancel);
				cancel.recycle();

				// Set before the replay, so the following moves arriving in onTouchEvent also go
				// to the central detector.
				_gestureTarget = GestureTarget.CENTRAL;
				// Takes ownership of the saved down event; a later retrieve returns null until the
				// next down.
				MotionEvent down = retrieveLatestDownEventForConsumption();
				if (down != null) {
					// Moves the event to its raw screen coordinates, the same frame onTouchEvent
					// uses for central events.
					down.setLocation(down.getRawX(), down.getRawY());
					_centralGestureDetector.onTouchEvent(down);
					down.recycle();
				}
			}
		});
	}

	/**
	 * A copy of the last down event, handed over once; the caller recycles it.
	 */
	public synchronized MotionEvent retrieveLatestDownEventForConsumption() {
		MotionEvent event = _latestDownEvent;
		_latestDownEvent = null;
		return event;
	}

	/**
	 * A copy of the last up event, handed over once; the caller recycles it.
	 */
	public synchronized MotionEvent retrieveLatestUpEventForConsumption() {
		MotionEvent event = _latestUpEvent;
		_latestUpEvent = null;
		return event;
	}

	/**
	 * Screen x of the latest touch.
	 */
	public float getLatestX() {
		return _latestX;
	}

	/**
	 * Screen y of the latest touch.
	 */
	public float getLatestY() {
		return _latestY;
	}

	/**
	 * Lets the page see the event, bypassing the routing of {@link #onTouchEvent}.
	 */
	public void consumeTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
	}

	/**
	 * Whether the page is wider than the view, so it can scroll horizontally.
	 */
	public boolean isOffsetX() {
		// Scroll range larger than the visible extent means part of the page is off screen
		// horizontally.
		return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
	}

	/**
	 * Whether the page is taller than the view, so it can scroll vertically.
	 */
	public boolean isOffsetY() {
		return computeVerticalScrollRange() > computeVerticalScrollExtent();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Recorded before any routing, so even rejected touches update the latest position.
		_latestX = event.getRawX();
		_latestY = event.getRawY();
		synchronized (this) {
			if (action == MotionEvent.ACTION_DOWN) {
				// Each new gesture starts undecided and goes to the page until something marks it
				// CENTRAL.
				_gestureTarget = GestureTarget.UNKNOWN;
				if (_latestDownEvent != null) {
					_latestDownEvent.recycle();
				}
				// A copy, because the framework may recycle the passed event after dispatch.
				_latestDownEvent = MotionEvent.obtain(event);
				if (_latestUpEvent != null) {
					_latestUpEvent.recycle();
					// The up of the previous gesture is dropped, so
					// retrieveLatestUpEventForConsumption returns only an up of the current
					// gesture.
					_latestUpEvent = null;
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (_latestUpEvent != null) {
					_latestUpEvent.recycle();
				}
				// A cancel is stored as the latest up as well.
				_latestUpEvent = MotionEvent.obtain(event);
			}
		}

		if (_dpsWebViewContext != null && _dpsWebViewContext.rejectOnTouchEvent(event)) {
			// Left to the views behind, e.g. the drawer's edge swipe.
			return false;
		}
		if (_dpsWebViewContext != null && !_dpsWebViewContext.userInteractionEnabled()) {
			// The page gets no touches; the central gesture detector handles them.
			return false;
		}
		if (_gestureTarget == GestureTarget.CENTRAL) {
			// A copy keeps the original event's coordinates unchanged for the rest of dispatch.
			MotionEvent screenEvent = MotionEvent.obtain(event);
			screenEvent.setLocation(event.getRawX(), event.getRawY());
			_centralGestureDetector.onTouchEvent(screenEvent);
			screenEvent.recycle();
			// Returning true claims the event, so the page does not see it as well.
			return true;
		}
		// UNKNOWN and any other target leave the event to the page.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (_dpsWebViewContext != null) {
			// The context sees every change at once; only the end notification is debounced.
			_dpsWebViewContext.onScrollChanged(l, t, oldl, oldt);
		}
		if (!_scrolling) {
			_scrolling = true;
			// The old position of the first change marks where this scroll began.
			_scrollStartX = oldl;
			_scrollStartY = oldt;
		}
		// Each change restarts the 150 ms timer: changes at 0, 100 and 200 ms give one end at 350
		// ms.
		removeCallbacks(_scrollEndRunnable);
		postDelayed(_scrollEndRunnable, SCROLL_END_DELAY_MS);
	}

	private void onScrollEnd() {
		_scrolling = false;
		// Net displacement from the scroll start to the current position, ignoring the path in
		// between.
		int dx = getScrollX() - _scrollStartX;
		int dy = getScrollY() - _scrollStartY;
		DpsAbstractWebView.Direction direction;
		if (dx == 0 && dy == 0) {
			direction = DpsAbstractWebView.Direction.NONE;
		} else if (Math.abs(dy) >= Math.abs(dx)) {
			direction = dy > 0 ? DpsAbstractWebView.Direction.DOWN : DpsAbstractWebView.Direction.UP;
		} else {
			direction = dx > 0 ? DpsAbstractWebView.Direction.RIGHT : DpsAbstractWebView.Direction.LEFT;
		}
		DpsLog.v(DpsLogCategory.WEBVIEW, "Scroll ended %s", direction);
		for (DpsAbstractWebView.ScrollListener listener : _scrollListeners) {
			listener.onScrollEnd(direction);
		}
	}
}
