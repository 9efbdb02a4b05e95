/*
 * Shows one HTML article inside a collection view by hosting an HtmlAssetView in a private
 * container ViewGroup. The constructor injects dependencies, resolves the article's HTML Uri and
 * registers three signal handlers, which unloadController removes again. setContentLifecycle
 * creates the web view lazily on the first state other than EXIT_FAR and forwards later states to
 * its lifecycle delegate, while EXIT_FAR tears the web view down. Reaching focus distance 0 fires
 * open and view analytics. Once the content reports FULL readiness, the controller is marked ready
 * to display and the saved scroll position is restored.
 */
package com.gt.gtint.free.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.ContentFactory;
import com.gt.gtint.free.content.HtmlAssetView;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.ChangeSignalMessage;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.webview.DpsAbstractWebView;
import com.gt.gtint.free.webview.DpsSystemWebView;

import java.util.List;

import javax.inject.Inject;

public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {
    @Inject
    ContentFactory _contentFactory;
    @Inject
    ArticleViewUtils _articleViewUtils;

    private final DynamicContentContext _contentContext;
    private final HtmlAssetViewContainer _webViewContainer;
    private final Signal.Handler<Void> _fragmentStartedHandler;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final Uri _webViewUri;

    /**
     * A value of 0 means this article is the focused one. The constructor overwrites the default,
     * and setDistanceFromFocusArticle keeps it current.
     */
    protected int _distanceFromFocusArticle = Integer.MAX_VALUE;
    /**
     * This stays null until setContentLifecycle creates the web view, and it becomes null again
     * after unloadController, so every handler checks it before use.
     */
    private HtmlAssetView _webView = null;

    private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<String> message) {
            Object obj = message.getSender();
            // Anchors are only handled when the sender is an Article and a web view exists;
            // otherwise the message is dropped.
            if (obj instanceof Article && _webView != null) {
                String namedAnchor = ((Article) obj).getAndResetNamedAnchor();
                _webView.navToNamedAnchor(namedAnchor);
            }
        }
    };
    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            // Any ready state below FULL is ignored. At FULL the controller is marked displayable
            // and the web view returns to its last saved scroll position.
            if (data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
                _webView.scrollToLastSavedPosition();
            }
        }
    };

    public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, signalFactory);

        // Injection has to come before the next lines, because _articleViewUtils is used to build
        // _webViewUri and would still be null otherwise.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        _contentContext = contentContext;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _webViewUri = _articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent());
        _webViewContainer = new HtmlAssetViewContainer(collectionContext.getActivity());
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        // When the fragment starts again while this article has focus, open and view tracking fire
        // again.
        _fragmentStartedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };

        // Each handler added here is removed in unloadController. Any new registration needs a
        // matching removal there.
        _collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
        _contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);
        
        // A controller created while already in focus tracks open and view right away, instead of
        // waiting for a distance change.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    /**
     * Although it is declared below the constructor, this field initializer runs before the
     * constructor body, so the handler is already non-null when the constructor registers it.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> diffs) {
            for (PropertyChange<CollectionElement> diff : diffs) {
                if ("scrollPosition".equals(diff.getPropertyName())) {
                    NavigationController.ScrollDescriptor desc = (NavigationController.ScrollDescriptor) diff.getOrigin();
                    // The scroll is skipped when the web view itself caused it. Otherwise the web
                    // view would snap back to the position it just set.
                    if (_webView != null && desc.caller != _webView) {
                        _webView.scrollToLastSavedPosition();
                    }
                }
            }
        }
    };

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        // Jupiter HTML articles fill their parent, since -1 is MATCH_PARENT for both width and
        // height.
        if (_articleViewUtils.isJupiterHtmlArticle(_contentContext.getDynamicContent())) {
            _webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        } else {
            // When maxDimensions is null, the existing layout params are left unchanged.
            if (maxDimensions != null) {
                Article article = (Article)_contentContext.getDynamicContent();
                Dimension dynDimensions = article.getDimensions();

                // The article is scaled uniformly to fit inside the maximum size. For example,
                // with a maximum of 1080x1920 and an article of 768x1024, the width scale is 1.406
                // and the height scale is 1.875. The smaller one, 1.406, gives a size of
                // 1080x1440.
                float widthScale = (float)maxDimensions.width / (float)dynDimensions.width;
                float heightScale = (float)maxDimensions.height / (float)dynDimensions.height;

                float scale = Math.min(widthScale, heightScale);
                
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int)(dynDimensions.width * scale), (int)(dynDimensions.height * scale));
                _webViewContainer.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setImmediateVisibility(boolean visibleToUser) {
    }

    @Override
    public void onLifecycleUpdateStarting() {
    }

    @Override
    public void unloadController() {
        // The collection element is persisted in the background before the web view is torn down.
        _contentContext.getCollectionElement().backgroundPersist();

        // The teardown order is: detach the scroll listener, signal onExitFar, release the web
        // view, drop the reference, then empty the container. The null guard lets this method run
        // more than once.
        if (_webView != null) {
            _webView.removeScrollListener(this);
            _webView.getLifecycleDelegate().onExitFar();
            _webView.releaseWebView();
            _webView = null;
            _webViewContainer.removeAllViews();
        }

        // Handlers are removed even when no web view was ever created, because the constructor
        // always registers them.
        _collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
        _contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
    }

    @Override
    public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        // Leaving focus (for example 0 to 2) persists the element, and entering focus (for example
        // 1 to 0) tracks it. Staying at 0, or moving between two non-zero distances, does neither.
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
            _contentContext.getCollectionElement().backgroundPersist();
        } else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0) {
            onFocus();
        }

        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
    }

    /**
     * Updates the fragment added value.
     * @param isFragmentAdded True if the fragment has been added.
     */
    @Override
    public void setFragmentAdded(boolean isFragmentAdded) {
        // Only the transition from added to removed dispatches a disappear, and only when the
        // article is visible and fully loaded. This check has to come before super updates
        // _isFragmentAdded.
        if (_isFragmentAdded && !isFragmentAdded) {
            if (_visibleToUser && _webView != null && _webView.hasLoadCompleted()) {
                _webView.dispatchOnDisappear();
            }
        }
        super.setFragmentAdded(isFragmentAdded);
    }

    /**
     * Handles when user is having focus on the article.
     */
    private void onFocus() {
        CollectionElement parentCE = _collectionContext.getCollectionElement();
        // With no parent collection element, only the article view is tracked.
        if (parentCE != null) {
            _collectionEvents.trackOpen(parentCE, _collectionContext);
        }
        _articleEvents.trackView(_contentContext.getCollectionElement());
    }

    @Override
    public boolean addMemoryEstimate(WindowLocation location) {
        // Always reports true, whatever the window location.
        return true;
    }

    @Override
    public void updateWindowSize(WindowSize maxSize) {
        maxSize.consumeCenterLocation();
    }

    @Override
    public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
        // EXIT_FAR unloads everything. Every other state first makes sure a web view exists and
        // then forwards the state to that web view's lifecycle delegate.
        if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();
        } else {
            if (_webView == null) {
                // The factory is given the resolved HTML Uri and the article's migrated flag.
                _webView = _contentFactory.getContentForHtmlUri(_collectionContext, _contentContext, _webViewUri, ((Article)_contentContext.getDynamicContent()).isMigrated());

                // if caching is disabled, clear the cache
                if (!_contentContext.isWebViewCachingEnabled()) {
                    // With caching disabled, the underlying system web view's cache is cleared as
                    // soon as the content is created.
                    DpsSystemWebView systemWebView = (DpsSystemWebView) _webView.getView();
                    if (systemWebView != null) {
                        systemWebView.clearCache(true);
                    }
                }

                // TODO: do we need to possibly scale the webview to the intrinsic article size so the js viewports work correctly?
                _webView.getView().setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                // This scroll listener is removed again in unloadController.
                _webView.addScrollListener(this);
                _webViewContainer.addView(_webView.getView());

                _webView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
                // The handler is dispatched once by hand, so content that was already at FULL
                // before the handler was added still marks the controller ready.
                _readyHandler.onDispatch(_webView);
            }

            // FAR and NEAR pass 0 along with the window location, while IN_VIEW and OUTSIDE take
            // no arguments.
            switch (state) {
                case FAR:
                    _webView.getLifecycleDelegate().onFar(0, location);
                    break;
                case NEAR:
                    _webView.getLifecycleDelegate().onNear(0, location);
                    break;
                case IN_VIEW:
                    _webView.getLifecycleDelegate().onInView();
                    break;
                case OUTSIDE:
                	_webView.getLifecycleDelegate().onOutside();
                	break;
                default:
                    // EXIT_FAR was already handled above, so any state not listed here is treated
                    // as an error.
                    throw new IllegalStateException("Unhandled lifecycle state: " + state);
            }
        }
    }

    @Override
    public void setContentScaleToDefault() {
    }

    /** Tracks a scroll when the article was scrolled vertically. */
    @Override
    public void onScrollEnd(DpsAbstractWebView.Direction yDirection) {
        // Only vertical scrolls are tracked; any other direction is ignored.
        if (yDirection == DpsAbstractWebView.Direction.DOWN || yDirection == DpsAbstractWebView.Direction.UP) {
            _articleEvents.trackScroll(_contentContext.getCollectionElement());
        }
    }

    /**
     * Sizes every child to at most the container's own size and then lays each visible child out
     * over the full container bounds.
     */
    private static class HtmlAssetViewContainer extends ViewGroup {
        public HtmlAssetViewContainer(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spec sizes are taken whatever the measure mode, so the container always claims
            // the whole space offered to it.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(width, height);

            for (int ix = 0; ix < getChildCount(); ix++) {
                View child = getChildAt(ix);
                child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                );
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getWidth();
            int height = getHeight();

            for (int ix = 0; ix < getChildCount(); ix++) {
                View child = getChildAt(ix);
                if (child.getVisibility() != View.GONE) {
                    // Each visible child fills the container from 0,0, whatever size it measured
                    // to. Children marked GONE are skipped.
                    child.layout(0, 0, width, height);
                }
            }
        }
    }
}
