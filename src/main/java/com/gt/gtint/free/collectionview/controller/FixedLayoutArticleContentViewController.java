/*
 * Builds and drives the view of one fixed-layout article. Its tiles and their overlays are laid
 * out inside a single FrameLayout, scaled by one factor that fits the article's size into the
 * page. The content is built lazily: only once setMaxDimensions has supplied a page size and a
 * lifecycle state other than EXIT_FAR arrives. It is torn down on EXIT_FAR, on unload, or when a
 * new page size changes the scale, and then rebuilt at the new scale. Moving into or out of focus
 * (distance 0) triggers view tracking and forwards onFocus or onUnfocus to every tile and overlay.
 * The controller also serves as the overlays' key-value store, and that store outlives rebuilds.
 */
package com.gt.gtint.free.collectionview.controller;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.ContentFactory;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.overlays.IOverlayDataStore;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.content.overlays.OverlayFactory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows a fit-to-screen (fixed layout) article: its tiles, each a CrossfadeView from the
 * ContentFactory, and their overlays, scaled as a whole to fit the page and centred. The content is
 * built on the first lifecycle state other than EXIT_FAR and released on EXIT_FAR or unload. It also
 * keeps the overlays' state (IOverlayDataStore) while the article is open.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController implements IOverlayDataStore {

    /**
     * Field injection happens in the constructor through the application graph, so these fields
     * are not null once construction returns.
     */
    @Inject
    ContentFactory _contentFactory;
    @Inject
    OverlayFactory _overlayFactory;

    protected final DynamicContentContext _contentContext;
    protected final CollectionEvents _collectionEvents;
    protected final ArticleEvents _articleEvents;
    /** Holds the article's pages; subclasses may place it inside a scrolling container. */
    protected final FrameLayout _pageContainer;

    /**
     * Zero means this article is the focused one, and every focus check compares against zero.
     */
    protected int _distanceFromFocusArticle;
    /**
     * Stays null until the first setMaxDimensions, and loadContent does nothing while it is null.
     */
    protected Dimension _maxDimensions = null;
    /**
     * Stays 1 until the first page size arrives. It is read by loadContent and paramsFor, so it
     * must be set before any build.
     */
    protected float _scale = 1f;

    private final List<FixedLayoutTileHelper> _tiles = new ArrayList<>();
    /**
     * Holds only the tiles whose factory call returned content, so it can be smaller than _tiles.
     */
    private final Map<FixedLayoutTileHelper, IContent> _tileContent = new HashMap<>();
    private final List<IOverlayView> _overlayViews = new ArrayList<>();
    /**
     * Wrapped so that each get and put is synchronized. It is never cleared, so overlays rebuilt
     * after a release can read back earlier state.
     */
    private final Map<String, Object> _overlayData = Collections.synchronizedMap(new HashMap<String, Object>());
    private boolean _isLoaded = false;

    /**
     * Registered for the fragment's started signal, so the view is tracked again each time the
     * fragment starts while this article has focus.
     */
    private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (_distanceFromFocusArticle == 0) {
                onFocus();
            }
        }
    };

    /**
     * The article is ready once its first page is fully drawn.
     */
    private final Signal.Handler<IContent> _tileReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent content) {
            // Readiness waits for the FULL ready state. Any partial state dispatched here is
            // ignored.
            if (content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
            }
        }
    };

    public FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                                   int distanceFromFocusArticle, boolean activelyViewed,
                                                   SignalFactory signalFactory, CollectionEvents collectionEvents,
                                                   ArticleEvents articleEvents) {
        super(collectionContext, signalFactory);
        // Injection must run before anything below, because loadContent later uses both factories.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = activelyViewed;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _pageContainer = new FrameLayout(collectionContext.getActivity());

        final DynamicContentContext context = _contentContext;
        if (context.getDynamicContent() instanceof Article) {
            final List<Tile> tiles = ((Article) context.getDynamicContent()).getTiles();
            if (tiles != null) {
                // Helpers are made for every tile up front, but no content is built here.
                for (Tile tile : tiles) {
                    _tiles.add(new FixedLayoutTileHelper(tile));
                }
            }
        }

        _collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
        // An article created already in focus is tracked at once, because
        // setDistanceFromFocusArticle reports only changes.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    /**
     * The article's own size, or the page size when it has none.
     */
    protected Dimension getArticleDimensions() {
        if (_contentContext.getDynamicContent() instanceof Article) {
            // A size with zero or negative width or height counts as missing, which avoids
            // dividing by zero in computeScale.
            final Dimension dimensions = ((Article) _contentContext.getDynamicContent()).getDimensions();
            if (dimensions != null && dimensions.width > 0 && dimensions.height > 0) {
                return dimensions;
            }
        }
        return _maxDimensions;
    }

    /**
     * Fits the whole article in the page.
     */
    protected float computeScale(Dimension maxDimensions, Dimension articleDimensions) {
        // Fits by whichever side is tighter. For example, a 1080x1920 page and a 768x1024 article
        // give min(1.40625, 1.875) = 1.40625.
        return Math.min((float) maxDimensions.width / articleDimensions.width,
                (float) maxDimensions.height / articleDimensions.height);
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        // A null size, or one equal to the current size, changes nothing and skips both the
        // relayout and the rebuild.
        if (maxDimensions == null || maxDimensions.equals(_maxDimensions)) {
            return;
        }
        _maxDimensions = maxDimensions;
        final Dimension article = getArticleDimensions();
        final float scale = computeScale(maxDimensions, article);
        // With the example above, the container is round(768*1.40625) = 1080 by
        // round(1024*1.40625) = 1440.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(article.width * scale),
                Math.round(article.height * scale), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // 1440 is less than 1920, so the page is centred vertically. A page that fills the height
        // stays top-aligned.
        if (params.height < maxDimensions.height) {
            params.gravity = Gravity.CENTER;
        }
        _pageContainer.setLayoutParams(params);
        // Only already-built content is rebuilt. Content not yet built simply picks up the new
        // scale later, on its first load.
        if (scale != _scale && _isLoaded) {
            // The pages are rebuilt at the new scale.
            releaseContent();
            // The scale is assigned before loadContent because the factories and paramsFor read
            // _scale during the rebuild.
            _scale = scale;
            loadContent();
        }
        _scale = scale;
    }

    private void loadContent() {
        if (_isLoaded || _maxDimensions == null) {
            return;
        }
        // The flag is set even when nothing is drawn, so repeated lifecycle calls do not retry the
        // build until releaseContent clears it.
        _isLoaded = true;
        final Article article = _contentContext.getDynamicContent() instanceof Article
                ? (Article) _contentContext.getDynamicContent() : null;
        if (article == null || _tiles.isEmpty()) {
            // Nothing to draw, so nothing to wait for.
            setReadyToDisplay(true);
            return;
        }
        for (int i = 0; i < _tiles.size(); i++) {
            final FixedLayoutTileHelper helper = _tiles.get(i);
            final Tile tile = helper.tile;
            final IContent content = _contentFactory.contentForTile(_collectionContext, article, tile, _scale);
            // A tile the factory cannot build is skipped, and its helper keeps its previous load
            // state.
            if (content == null) {
                continue;
            }
            _tileContent.put(helper, content);
            _pageContainer.addView(content.getView(), paramsFor(tile.bounds));
            // Only the first tile that yields content gets the ready handler. The immediate
            // dispatch covers content that is already FULL before the handler was added.
            if (_tileContent.size() == 1) {
                content.getLifecycleDelegate().addReadyToDisplayHandler(_tileReadyHandler);
                _tileReadyHandler.onDispatch(content);
            }
            for (Overlay overlay : tile.overlays) {
                final IOverlayView overlayView = _overlayFactory.contentForOverlay(_collectionContext, _contentContext,
                        overlay, _scale, this);
                if (overlayView != null) {
                    _overlayViews.add(overlayView);
                    _pageContainer.addView(overlayView.getView(), paramsFor(overlay.bounds));
                    if (_distanceFromFocusArticle == 0) {
                        // setDistanceFromFocusArticle tells only a change; an overlay made in focus learns it here.
                        overlayView.getLifecycleDelegate().onFocus();
                    }
                }
            }
            helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
        }
        // Tiles exist, but every factory call returned null, so readiness is reported here rather
        // than waited for.
        if (_tileContent.isEmpty()) {
            setReadyToDisplay(true);
        }
    }

    private FrameLayout.LayoutParams paramsFor(Rect bounds) {
        // A missing bounds rectangle makes the view fill the whole page container.
        if (bounds == null) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The bounds are in article units and are scaled here. For example, bounds (0,100,768,612)
        // at 1.40625 give 1080x720 at left 0 and top round(140.625) = 141.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * _scale),
                Math.round(bounds.height() * _scale));
        params.leftMargin = Math.round(bounds.left * _scale);
        params.topMargin = Math.round(bounds.top * _scale);
        return params;
    }

    private void releaseContent() {
        for (Map.Entry<FixedLayoutTileHelper, IContent> entry : _tileContent.entrySet()) {
            // The ready handler is removed before onExitFar, so a late ready signal cannot mark a
            // released article as ready.
            entry.getValue().getLifecycleDelegate().removeReadyToDisplayHandler(_tileReadyHandler);
            entry.getValue().getLifecycleDelegate().onExitFar();
            entry.getKey().setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
        }
        for (IOverlayView overlayView : _overlayViews) {
            overlayView.getLifecycleDelegate().onExitFar();
        }
        // Clearing these makes allContent empty, so lifecycle and focus calls after a release
        // reach nothing until the next load.
        _tileContent.clear();
        _overlayViews.clear();
        _pageContainer.removeAllViews();
        _isLoaded = false;
    }

    private List<IContent> allContent() {
        // Returns a new list with tile content first, then overlays. The tile order follows the
        // HashMap, not the tile order.
        final List<IContent> contents = new ArrayList<IContent>(_tileContent.values());
        contents.addAll(_overlayViews);
        return contents;
    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        // EXIT_FAR is the only state that releases content. Every other state builds it first if
        // needed and then forwards to each item.
        if (lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            releaseContent();
            return;
        }
        loadContent();
        for (IContent content : allContent()) {
            final IContentLifecycle lifecycle = content.getLifecycleDelegate();
            switch (lifecycleState) {
                case IN_VIEW:
                    lifecycle.onInView();
                    break;
                case NEAR:
                    lifecycle.onNear(0, windowLocation);
                    break;
                case FAR:
                    lifecycle.onFar(0, windowLocation);
                    break;
                case OUTSIDE:
                    lifecycle.onOutside();
                    break;
                default:
                    // Any state not handled above fails loudly here instead of being silently
                    // dropped.
                    throw new IllegalStateException("Unhandled lifecycle state: " + lifecycleState);
            }
        }
    }

    @Override
    void setImmediateVisibility(boolean visibleToUser) {
        _visibleToUser = visibleToUser;
    }

    @Override
    void unloadController() {
        releaseContent();
        // The handler is removed so that a later fragment start no longer tracks this unloaded
        // article.
        _collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
        _contentContext.getCollectionElement().backgroundPersist();
    }

    @Override
    void updateWindowSize(WindowSize windowSize) {
        windowSize.consumeVerticalSlice();
    }

    @Override
    void onLifecycleUpdateStarting() {
    }

    @Override
    boolean addMemoryEstimate(WindowLocation windowLocation) {
        return true;
    }

    @Override
    void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        // Only crossing the zero boundary has an effect: 0 to 2 persists the element and unfocuses
        // everything, 3 to 0 tracks and focuses, and 1 to 2 only stores the new values.
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
            _contentContext.getCollectionElement().backgroundPersist();
            for (IContent content : allContent()) {
                content.getLifecycleDelegate().onUnfocus();
            }
        } else if (_distanceFromFocusArticle != 0 && distanceFromFocusArticle == 0) {
            // Tracking runs before the content receives onFocus.
            onFocus();
            for (IContent content : allContent()) {
                content.getLifecycleDelegate().onFocus();
            }
        }
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
    }

    /**
     * Tracks the article (and its collection) as viewed.
     */
    private void onFocus() {
        final CollectionElement parent = _collectionContext.getCollectionElement();
        // The collection open is tracked only when the collection context has an element, but the
        // article view is always tracked.
        if (parent != null) {
            _collectionEvents.trackOpen(parent, _collectionContext);
        }
        _articleEvents.trackView(_contentContext.getCollectionElement());
    }

    @Override
    View getView() {
        return _pageContainer;
    }

    @Override
    public void setContentScaleToDefault() {
    }

    @Override
    public Object getOverlayData(String overlayId) {
        return _overlayData.get(overlayId);
    }

    @Override
    public void setOverlayData(String overlayId, Object data) {
        // A later put under the same id replaces the earlier value.
        _overlayData.put(overlayId, data);
    }
}
