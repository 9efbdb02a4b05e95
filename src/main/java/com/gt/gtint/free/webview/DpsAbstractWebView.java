package com.gt.gtint.free.webview;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.HasOnDoubleTapListener;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.collectionview.gesture.VisibilityOverrider;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.delegates.IHtmlLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * A glue class that bridges IContent support features with the internal web view instance.
 *
 */
public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent, IDpsWebViewCallback, IDpsWebViewSetting
{
	/** Run-time dependency injection. */
	@Inject
	protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;
	
	/** Run-time dependency injection. */
	@Inject
	protected SignalFactory _signalFactory;

	/** Run-time dependency injection. */
	@Inject
	protected BackgroundExecutor _backgroundExecutor;

	/** Run-time dependency injection. */
	@Inject
	protected NetworkUtils _networkUtils;

	/** Run-time dependency injection. */
	@Inject
	protected ThreadUtils _threadUtils;

	/** The type of this web view. */
	protected final WebViewType _webViewType;

	/**
	 * Created in postConstructInitialize; both gesture getters return null until then.
	 */
	protected DpsWebViewGestureListener _localGestureListener = null;
	/**
	 * Must be set by the subclass before postConstructInitialize, loadContent, unloadContent or
	 * forceNextReload run, because they dereference it without a null check.
	 */
	protected IContentLifecycle _lifecycleDelegate = null;

	/** The owning collection context. */
	protected final CollectionContext _collectionContext;

	/** The content context that is associated with this web view.  If this web view is associated with static content - for example, it sits in a static divider view - this member will be null. */
	protected final DynamicContentContext _contentContext;

	/** The id of this web view. */
	protected final String _id;

	/**
	 * Whether this object was migrated from an existing instance rather than created anew.
	 */
	protected final boolean _isMigrated;

	protected boolean _scaleContentToFit = true;
	protected boolean _useTransparentBackground = false;
	protected boolean _userInteractionEnabled = true;

	/**
	 * The uri to be loaded should it be resolvable.
	 */
	protected Uri _uri = null;

	/**
	 * The named location on the external content.
	 */
	protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);

	/**
	 * Simple boolean flag that signifies that we have requested the content be
	 * loaded.  Note that this does not mean that it has been completely loaded.
	 */
	protected boolean _hasLoadRequested = false;
	/**
	 * Volatile because onPageFinished may set it on a different thread from the one that reads
	 * hasLoadCompleted.
	 */
	protected volatile boolean _hasLoadCompleted = false;
	/**
	 * True means the next appear may be dispatched; appear and disappear strictly alternate
	 * through compareAndSet.
	 */
	protected AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

	/** The actual WebView that will be managed. */
	protected DpsCordovaWebView _dpsCordovaWebView = null;

	/** Resumes the web view when the owning fragment starts, unless the activity is changing configurations. */
	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(final Void data)
		{
			// Configuration changes leave the web view running, so rotation does not pause and
			// resume the page.
			if(!_collectionContext.getActivity().isChangingConfigurations())
			{
				if (_dpsCordovaWebView != null)
				{
					_dpsCordovaWebView.onResume();
				}
			}
		}
	};

	/** Pauses the web view when the owning fragment stops, unless the activity is changing configurations. */
	private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(final Void data)
		{
			if(!_collectionContext.getActivity().isChangingConfigurations())
			{
				if (_dpsCordovaWebView != null)
				{
					_dpsCordovaWebView.onPause();
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(final Void data)
		{
			// Releasing on fragment destroy returns the web view to the factory even if
			// unloadContent never ran.
			releaseWebView();
		}
	};

	public DpsAbstractWebView(final WebViewType webViewType, final CollectionContext collectionContext, final DynamicContentContext contentContext, final String id, final boolean isMigrated)
	{
		// Injection happens first so the injected fields are set before any later step uses them.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", (contentContext != null) ? DpsLog.getName((ContentElement) contentContext.getDynamicContent()) : null);
		
		_webViewType = webViewType;
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_id = id;
		_isMigrated = isMigrated;
	}

	/** Call whenever you need to release the web view instance. */
	public void releaseWebView()
	{
		if (_dpsCordovaWebView != null)
		{
			// Destroy the web view before handing it back to the factory.
			_dpsCordovaWebView.handleDestroy();

			// Handing the view back only after handleDestroy means the factory never receives a
			// live view.
			_dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);

			// Clearing the field turns later calls into no-ops through their null checks and makes
			// a second release do nothing.
			_dpsCordovaWebView = null;
		}
	}

	/**
	 * Subclasses call this after setting _lifecycleDelegate; the view starts blocked from
	 * visibility until loadContent calls makeVisible.
	 */
	protected void postConstructInitialize()
	{
		// Construct a minimal Cordova context.
		final DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(_collectionContext.getActivity(), this);

		// Configure the context with the appropriate delegate implementations where
		// the default implementations give the default behaviour.
		dpsWebViewContext.config(this, this, this, this, this);

		_dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);
		final RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_dpsCordovaWebView.setLayoutParams(wvlp);
		_localGestureListener = new DpsWebViewGestureListener(this);
		// Only the destroyed handler is registered here; the start and stop handlers are added
		// during loadContent.
		_collectionContext.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	// HasOnGestureListener
	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _localGestureListener;
	}

	// HasOnDoubleTapListener
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _localGestureListener;
	}

	@Override
	public View getView()
	{
		return (_dpsCordovaWebView != null ? _dpsCordovaWebView.getView() : null);
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(final int layerType)
	{
		boolean result = true;

		if(_dpsCordovaWebView != null)
		{
			// Only hardware and software layers are accepted; any other type, or no web view,
			// returns false.
			if(layerType == View.LAYER_TYPE_HARDWARE || layerType == View.LAYER_TYPE_SOFTWARE)
			{
				_dpsCordovaWebView.getView().setLayerType(layerType, null);
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState state)
	{
		// TODO: Investigate estimating the memory per WebView.
		return 0;
	}

	@Override
	public boolean actingVisible()
	{
		return true;
	}

	public int getVisibility()
	{
		return (_dpsCordovaWebView != null ? _dpsCordovaWebView.getView().getVisibility() : View.INVISIBLE);
	}

	public boolean isUserInteractionEnabled()
	{
		return _userInteractionEnabled;
	}

	public DpsSystemWebViewClient getWebViewClient()
	{
		return (_dpsCordovaWebView != null ? _dpsCordovaWebView.getWebViewClient() : null);
	}

	/*
	* Notify DpsWebViewClient that the content has been rendered and may be visible
		* by the user.
	*/
	public void dispatchOnAppear()
	{
		// Check to see if this appear has already been dispatched.

		if (_canDispatchOnAppear.compareAndSet(true, false))
		{
			// Assumes the web view exists; after release getWebViewClient returns null and this
			// throws.
			getWebViewClient().dispatchOnAppear((DpsSystemWebView) _dpsCordovaWebView.getView());
		}
	}

	/* Notify DpsWebViewClient that the WebView instance is no longer visible. */
	public void dispatchOnDisappear()
	{
		// Check to see if this disappear has already been dispatched.
		if (_canDispatchOnAppear.compareAndSet(false, true))
		{
			// Fires only after a matching appear; repeated calls before the next appear do
			// nothing.
			getWebViewClient().dispatchOnDisappear((DpsSystemWebView)  _dpsCordovaWebView.getView());
		}
	}

	/* Request the WebView instance to load the given url. */
	public void loadUrl(final String url)
	{
		if(_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.loadUrl(url);
		}
	}

	public boolean loadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);

		boolean result = true;

		if (_dpsCordovaWebView == null)
		{
			result = false;
		}
		else
		{
			// Guards against loading twice; reloadContent clears this flag first to force a fresh
			// load.
			if(!_hasLoadRequested)
			{
				if(UriUtils.isResolvableUri(_uri, _networkUtils))
				{
					final Uri.Builder builder = _uri.buildUpon();
					// getAndSet consumes the anchor, so it is applied to one load only; a null
					// anchor removes any fragment.
					builder.encodedFragment(_namedAnchor.getAndSet(null));

					final String uri = builder.build().toString();
					DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);

					// Stays false when the URI is not resolvable or loading fails, so a later call
					// retries.
					_hasLoadRequested = _dpsCordovaWebView.loadContent(uri);
				}

				// Handlers may be added again on each retry while the load stays unrequested.
				_collectionContext.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
				_collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);

			}

			// The visibility blocker is removed even when no load was requested.
			makeVisible();

			result = _hasLoadRequested;
		}

		return result;
	}

	public void reloadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);

		forceNextReload();
		loadContent();
	}

	public void forceNextReload()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);

		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_canDispatchOnAppear.set(true);
		// Resets ready state to NONE so the page counts as not ready until onPageFinished sets
		// FULL.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	public void unloadContent()
	{
		DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);

		if (_dpsCordovaWebView != null)
		{
			// The view is blocked again before unloading so cleared content is never shown.
			_lifecycleDelegate.addVisibilityBlocker(this);

			_dpsCordovaWebView.unloadContent();
		}

		_hasLoadRequested = false;
		_hasLoadCompleted = false;
		_canDispatchOnAppear.set(true);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

		// Handlers are removed here even when the web view is already null.
		_collectionContext.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
		_collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
	}

	public void addScrollListener(final ScrollListener listener)
	{
		if(_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.addScrollListener(listener);
		}
	}

	public void removeScrollListener(final ScrollListener listener)
	{
		if(_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.removeScrollListener(listener);
		}
	}

	// Hook from the DpsCordovaWebViewClient, notifies DpsAbstractCordovaWebView content has been loaded.
	@Override
	public void onPageFinished()
	{
		// FULL is set before the HTML delegate is told, so that delegate already sees the ready
		// state.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		if (_lifecycleDelegate instanceof IHtmlLifecycle)
		{
			((IHtmlLifecycle)_lifecycleDelegate).onPageFinished();
		}

		_hasLoadCompleted = true;
	}

	public boolean hasLoadCompleted()
	{
		return _hasLoadCompleted;
	}

	public void scrollTo(final int x, final int y)
	{
		if(_dpsCordovaWebView != null)
		{
			_dpsCordovaWebView.getView().scrollTo(x, y);
		}
	}

	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
	{
	}

	@Override
	public boolean rejectOnTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public ContentElement getContentElement()
	{
		return (_contentContext == null ? null : (ContentElement) _contentContext.getDynamicContent());
	}

	@Override
	public String getWebViewId()
	{
		return _id;
	}

	@Override
	public WebViewType getWebViewType()
	{
		return _webViewType;
	}

	@Override
	public boolean isMigrated() {
		return _isMigrated;
	}

	@Override
	public boolean scaleContentToFit()
	{
		return _scaleContentToFit;
	}

	@Override
	public boolean useTransparentBackground()
	{
		return _useTransparentBackground;
	}

	@Override
	public boolean userInteractionEnabled()
	{
		return _userInteractionEnabled;
	}

	void makeVisible()
	{
		_lifecycleDelegate.removeVisibilityBlocker(this);
	}

	public interface ScrollListener
	{
		void onScrollEnd(Direction direction);
	}

	public enum Direction
	{
		NONE, LEFT, RIGHT, UP, DOWN
	}
}
