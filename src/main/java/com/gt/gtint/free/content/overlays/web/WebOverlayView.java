/*
 * Android web view that shows one web overlay inside an article. The constructor copies the
 * overlay's settings into inherited fields, creates a lifecycle delegate from the injected
 * factory, and then runs postConstructInitialize. Pivot points are set at the origin so that later
 * scaling stays anchored. Its main logic is setScalingFactor, which counter-scales the inner web
 * view against the surrounding scale and resizes its layout so that the visual size stays the
 * same.
 */
package com.gt.gtint.free.content.overlays.web;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import com.gt.gtint.free.analytics.OverlayTracker;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.WebviewOverlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.IScalableContent;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.webview.DpsAbstractWebView;
import com.gt.gtint.free.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * This is a view for web content overlays.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements IScalableContent, IOverlayView {

    /* Injected by Dagger */
    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    //The associated overlay
    private final WebviewOverlay _overlay;

    // Original height and width of the web view; needed for correctly setting the size of the content
    private int _origHeight;
    private int _origWidth;

    // The relationship of the current scaledown to the originating scaledown
    private float _localScalingFactor;

    // Tracker
    private final OverlayTracker _tracker;

    /**
     * The content context must hold an Article. Both this call and the tracker cast
     * getDynamicContent() to Article, and any other type throws ClassCastException.
     */
    public WebOverlayView(CollectionContext context, DynamicContentContext contentContext, WebviewOverlay overlay, SignalFactory signalFactory, ThreadUtils threadUtils) {
        super(IDpsWebViewSetting.WebViewType.OVERLAY, context, contentContext, overlay.id, ((Article) contentContext.getDynamicContent()).isMigrated());
        _overlay = overlay;
        _tracker = new OverlayTracker(overlay, (Article) contentContext.getDynamicContent(), context.getCollectionElement());
        // These overlay settings are written into the inherited fields before
        // postConstructInitialize runs below.
        _uri = _overlay.uri;
        _scaleContentToFit = _overlay.scaleContentToFit;
        _useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;

        // _contentLifecycleDelegateFactory must already be non-null here, or this line throws
        // NullPointerException. The delegate is assigned before postConstructInitialize is called.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _collectionContext, _backgroundExecutor, signalFactory, threadUtils);
        postConstructInitialize();

        // Set the content description for automation.
        if (_overlay.contentDescriptionForAutomation != null) {
            _dpsCordovaWebView.getView().setContentDescription(_overlay.contentDescriptionForAutomation);
        }

        // A (0,0) pivot makes the setScaleX/setScaleY calls in setScalingFactor scale from the
        // top-left corner.
        _dpsCordovaWebView.getView().setPivotX(0);
        _dpsCordovaWebView.getView().setPivotY(0);
    }

    /**
     * Returns the {@link WebviewOverlay} associated with this view
     */
    public WebviewOverlay getArticleOverlay() {
        return _overlay;
    }
    
    @Override
    public void unloadContent() {


        super.unloadContent();
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    /**
     * This is a no-op, so viewport changes have no effect on this view.
     */
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean autoScrolling) {

    }

    @Override
    public void setScalingFactor(float scalingFactor, float actualScale, Rect viewport, boolean isFinished) {
        // _localScalingFactor starts at 0, so the first call with a finite non-zero ratio always
        // counts as a change.
        float prevScaleFactor = _localScalingFactor;
        // For example, scalingFactor 2 and actualScale 1 give 0.5. A stored height of 300 then
        // becomes a layout height of 600, and drawn at scale 0.5 it still shows as 300.
        _localScalingFactor = actualScale / scalingFactor;

        // If we have a new scale, make the change
        if (Float.compare(_localScalingFactor, prevScaleFactor) != 0) {
            final View webView = _dpsCordovaWebView.getView();
            webView.setScaleX(_localScalingFactor);
            webView.setScaleY(_localScalingFactor);
            if (webView.getLayoutParams() != null) {
                // The original size is read from the layout params only while the stored value is
                // below 1, so a positive size is captured once and kept.
                if (_origHeight < 1) { _origHeight = webView.getLayoutParams().height; }
                if (_origWidth < 1) { _origWidth = webView.getLayoutParams().width; }

                // Dividing by the scale makes the layout bigger when the view is shrunk and
                // smaller when it is enlarged.
                webView.getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                webView.getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }
}
