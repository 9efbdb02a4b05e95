package com.gt.gtint.free.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.collectionview.view.CollectionDrawerLayout;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ArticleScrollPosition;
import com.gt.gtint.free.model.ScrollPosition;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.CalledFromWrongThreadException;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.webview.DpsAbstractWebView;
import com.gt.gtint.free.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * This is a view for HTML assets (articles).
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView {

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    ThreadUtils _threadUtils;

    private final LoadPriority.ContentType _contentType;
    private boolean _forceRejectGesture = false;

    /**
     * The uri is required; a non-null named anchor takes precedence over any saved scroll
     * position.
     */
    public HtmlAssetView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri, LoadPriority.ContentType contentType, String namedAnchor, SignalFactory signalFactory, boolean isMigrated) {
        super(IDpsWebViewSetting.WebViewType.ARTICLE, collectionContext, contentContext, "HTMLArticle", isMigrated);

        // This check runs after the superclass constructor, so the superclass is built before a
        // null uri is rejected.
        if (uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _contentType = contentType;
        _namedAnchor.set(namedAnchor);
        _uri = uri;
        _scaleContentToFit = true;

        _useTransparentBackground = false;
        _userInteractionEnabled = true;
        // The injected factory and thread utils must already be set at this point, because they
        // are used from inside the constructor.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType, signalFactory, _threadUtils);

        // This runs only after uri, anchor, scaling and delegate fields are assigned, so
        // initialization sees their final values.
        postConstructInitialize();

        getView().setContentDescription(_contentContext.getDynamicContent().getTitle());

        // If there is no named anchor, try loading last saved position.
        if (_namedAnchor.get() == null) {
            scrollToLastSavedPosition();
        }

    }

    /**
     * Must run on the main thread. Below API 19 the hash is set by loading a javascript: URL. From
     * API 19 on, the anchor is stored and the content reloaded instead.
     */
    @SuppressLint("NewApi")
    public void navToNamedAnchor(String anchor) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        String js = "window.location.hash=\"" + anchor + "\";";

        if (Build.VERSION.SDK_INT < 19) {
            loadUrl("javascript:" + js);
         } else {
            _namedAnchor.set(anchor);
            reloadContent();
         }
    }

    /**
     * The offset is saved only when the position actually moved and a load has been requested, so
     * early scroll events are ignored.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (l != oldl || t != oldt) {
            if (_hasLoadRequested && _contentContext != null && _dpsCordovaWebView != null) {
                // NOTE The scroll position does not need to account for the set transition zoom scale factor (e.g. 0.4).
                // The final pixel offset will be divided by the actual scaleFactor from the web view.
                // Also, this position needs to remain unscaled to work with custom view positioning in the shared gestures.

                float pixelOffset = t / getWebViewClient().getScaleFactor();
                // Example: t = 800 at scale factor 2 gives a stored offset of 400.
                ScrollPosition scrollPosition = new ArticleScrollPosition((int) pixelOffset, getWebViewClient().getInitialScaleFactor());
                _contentContext.getCollectionElement().setScrollPosition(scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
                DpsLog.d(DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
            }
        }
    }

    /**
     * The decision is made on ACTION_DOWN and held for the whole gesture. Later move and up events
     * return the same value.
     */
    @Override
    public boolean rejectOnTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Disable web view gestures for bounce left.
            if (event.getRawX() < CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD) {
                _forceRejectGesture = true;
            } else {
                _forceRejectGesture = false;
            }
        }

        return _forceRejectGesture;
    }

    /**
     * The stored position must be an ArticleScrollPosition, or the cast throws. A percentage
     * position is converted to pixels, saved, and then applied by calling this method again, which
     * takes the pixel branch.
     */
    public void scrollToLastSavedPosition() {
            final ArticleScrollPosition scrollPosition = (ArticleScrollPosition) _contentContext.getCollectionElement().getScrollPosition();

           if (scrollPosition != null) {
                if (scrollPosition.isPercentage()) {
                    // Fast forward is not possible since the HTML content is not necessarily loaded yet.
                    // Need to wait for the view to load in order to get the scrollHeight used to calculate pixel offset

                    if (Build.VERSION.SDK_INT < 19) {
                        return;
                    }
                    WebView webView = ((WebView) getView());
                    // The result arrives asynchronously as the JavaScript value rendered to a
                    // string.
                    webView.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String scrollHeight) {

                            DpsLog.d(DpsLogCategory.WEBVIEW, "scrollHeight=%s for %s", scrollHeight, _contentContext.getDynamicContent().getName());
                            Integer docHeight;
                            try {
                                docHeight = Integer.parseInt(scrollHeight);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // When the height is zero or negative, nothing is saved and no scroll
                            // happens.
                            if (docHeight > 0) {
                                // The fraction is in percent. Example: 25 with docHeight 4000
                                // gives 0.25, then 1000 px.
                                double percentageOffset = (scrollPosition.getFractionOffset() / 100.0);
                                int pixelOffset = (int) (Math.round(docHeight * percentageOffset));
                                // The replacement is pixel-based, so the recursive call below
                                // cannot loop back into this branch.
                                ArticleScrollPosition newScrollPosition = new ArticleScrollPosition(pixelOffset, getWebViewClient().getScaleFactor());
                                _contentContext.getCollectionElement().setScrollPosition(newScrollPosition, new NavigationController.ScrollDescriptor(HtmlAssetView.this, false), false);
                                // Need to run since setScrollPosition() is not blocking and need to wait for the above evaluateJavascript() call to finish.
                                scrollToLastSavedPosition();

                            }
                        }
                    });
                }  else {
                   int pixelOffset = scrollPosition.getPixelOffset();

                   // Need to account for scale factor
                   // NOTE Scale factor may be NaN
                   float scaleFactor = scrollPosition.getScaleFactor();
                   // A NaN scale factor falls back to 1, which means unscaled.
                   if (Float.isNaN(scaleFactor)) {
                       scaleFactor = 1;
                   }
                   // Example: 400 px saved at scale factor 1.5 scrolls to 600.
                   int scaledPixelOffset = (int) (pixelOffset * scaleFactor);

                   DpsLog.d(DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", scaledPixelOffset, scaleFactor, pixelOffset);
                    // Only vertical position is restored; x is always 0.
                    scrollTo(0, scaledPixelOffset);
                }
            }

    }

}
