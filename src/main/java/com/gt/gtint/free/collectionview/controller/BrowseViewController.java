/*
 * Turns one collection element into a page of cards, with updateDisplay as the single step that
 * decides what the page shows. It runs from the constructor, from the collection's change signal,
 * from lifecycle updates, when content loading is allowed again, and after a background refresh.
 * Each run either shows the splash screen and starts at most one refresh at a time, or builds the
 * adapter and layout manager exactly once. Once built, the page waits in the background on the
 * BrowseView's ready latch before it hides the splash and marks the element ready. Further pages
 * are requested by the layout manager through _loadMoreRunnable.
 */
package com.gt.gtint.free.collectionview.controller;

import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.BannerEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.browseview.BrowseViewLayoutManager;
import com.gt.gtint.free.browseview.CardAdapter;
import com.gt.gtint.free.browseview.view.BrowseView;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.collectionview.view.EntityView;
import com.gt.gtint.free.collectionview.view.SplashScreenView;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicSizedImageHref;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Shows one collection as its browse page: a grid of cards laid out by the collection's layout.
 * While the collection or its cards are not available it shows the splash screen and brings the
 * collection up to date; more cards are loaded as the reader reaches the end of the page.
 */
public class BrowseViewController extends AbstractEntityViewController {

    private final SettingsService _settingsService;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final BannerEvents _bannerEvents;
    private final PurgeManager _purgeManager;
    private final SearchEvents _searchEvents;
    private final PinManager _pinManager;
    private final ChromeCustomization _chromeCustomization;

    /**
     * The whole page view; _browseView is the BrowseView nested somewhere inside it and is null
     * when the layout has none, in which case the cards are never built and the splash screen
     * stays.
     */
    private final EntityView _entityView;
    private final BrowseView _browseView;
    /**
     * The collection whose change signal is currently subscribed; updateDisplay compares it by
     * identity with the element's current content to move the subscription.
     */
    private Collection _collection = null;
    /**
     * Non-null once the cards are built; from then on updateDisplay returns at once and
     * hasFinishedDownloading reports true.
     */
    private CardAdapter _adapter = null;
    private BrowseViewLayoutManager _layoutManager = null;
    private boolean _isRefreshing = false;
    /** Set after one successful refresh; later the cards are awaited through the change signal. */
    private boolean _hasRefreshed = false;
    /**
     * Set on the UI thread when the ready latch opens; volatile so hasFinishedLoading sees the
     * write from any thread.
     */
    private volatile boolean _isReady = false;
    /**
     * Zero means this page is the one in focus; it drives view tracking and the BrowseView's focus
     * state.
     */
    private int _distanceFromFocus;

    /**
     * One shared instance so unloadController can remove any pending post of it.
     */
    private final Runnable _updateDisplayRunnable = new Runnable() {
        @Override
        public void run() {
            updateDisplay();
        }
    };

    /**
     * The card matrix appears once the collection's first page and layout are known.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler =
            new Signal.Handler<List<PropertyChange<Collection>>>() {
                @Override
                public void onDispatch(List<PropertyChange<Collection>> changes) {
                    for (PropertyChange<Collection> change : changes) {
                        // Only these properties can change whether updateDisplay is able to build
                        // the cards; every matching change in the batch posts the same runnable.
                        if ("cardMatrix".equals(change.getPropertyName()) || "layout".equals(change.getPropertyName())
                                || "isShell".equals(change.getPropertyName())) {
                            _threadUtils.postOnUiThread(_updateDisplayRunnable, 0, true);
                        }
                    }
                }
            };

    /**
     * Loads the next page of elements when the "loading more" wheel comes into view.
     */
    private final Runnable _loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing while content loading is held back, before a collection is known, or
            // after the page is destroyed.
            if (_isDestroyed || _collection == null || _preventContentLoading) {
                return;
            }
            final ISignalingPagedChunk chunk = _collection.getLeadingChunk();
            // Without a further page the wheel is hidden so it stops requesting more; this is the
            // same test updateDisplay uses to first show it.
            if (chunk == null || chunk.isComplete() || chunk.getNextPage() == null) {
                _layoutManager.setLoadMoreVisible(false);
                return;
            }
            _collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        }
    };

    BrowseViewController(CollectionContext collectionContext, CollectionElement collectionElement,
                         int distanceFromCollectionCenter, int viewIndex, boolean preventNewDownloads,
                         ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
                         DeviceUtils deviceUtils, ViewFactory viewFactory, NetworkUtils networkUtils,
                         CollectionEvents collectionEvents, ArticleEvents articleEvents, BannerEvents bannerEvents,
                         SignalFactory signalFactory, PurgeManager purgeManager, AuthenticationModel authenticationModel,
                         SearchEvents searchEvents, PinManager pinManager, ChromeCustomization chromeCustomization) {
        super(collectionContext, collectionElement, collectionElement.getContentElement(), distanceFromCollectionCenter,
                viewIndex, preventNewDownloads, viewFactory, executor, threadUtils, deviceUtils, signalFactory);
        // Injection runs only after the superclass has been built from the same arguments.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _settingsService = settingsService;
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _bannerEvents = bannerEvents;
        _purgeManager = purgeManager;
        _searchEvents = searchEvents;
        _pinManager = pinManager;
        _chromeCustomization = chromeCustomization;
        _distanceFromFocus = distanceFromCollectionCenter;

        _entityView = _viewFactory.createBrowseView(_collectionContext.getActivity());
        _browseView = findBrowseView(_entityView);

        // The update pill is offered on the top-level pages when the publication or the top-level
        // collection has a newer version.
        if (_collectionContext.isTopLevelElement()) {
            _collectionContext.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
            _collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()
                    .add(_tlcCanUpdateChangeHandler);
            updateUpdatePill();
        }

        // A page created already in focus records its view here; later arrivals in focus are
        // recorded in setDistanceFromFocusCollectionElement.
        if (_distanceFromFocus == 0) {
            _collectionEvents.trackView(_collectionElement, _collectionContext);
            trackSearchViewResults();
        }
        // First attempt: with a loaded collection this builds the cards right away, otherwise it
        // shows the splash screen and starts a refresh.
        updateDisplay();
    }

    /**
     * A search's results page coming into view reports the results view and their count (an empty
     * search reports itself from its refresh).
     */
    private void trackSearchViewResults() {
        final Collection collection = currentCollection();
        final ISignalingPagedChunk results = collection != null && collection.isSearch() ? collection.getLeadingChunk() : null;
        // Empty or absent results report nothing here; with results, the first viewable element
        // and the total count are sent.
        if (results != null && results.currentViewableSize() > 0) {
            _searchEvents.trackSearchViewResults(results.getViewableElement(0), results.totalSize());
        }
    }

    /**
     * Depth-first search in child order; the first BrowseView found wins and null comes back when
     * there is none.
     */
    private static BrowseView findBrowseView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof BrowseView) {
                return (BrowseView) child;
            }
            if (child instanceof ViewGroup) {
                final BrowseView found = findBrowseView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Collection currentCollection() {
        final ContentElement<?> content = _collectionElement.getContentElement();
        // Null when the element's content is not a Collection, which makes updateDisplay stop
        // without showing anything.
        return content instanceof Collection ? (Collection) content : null;
    }

    /**
     * Shows the cards once the collection has them; otherwise shows the splash screen and brings
     * the collection up to date. Main thread only; repeated calls are harmless.
     */
    void updateDisplay() {
        // Once the adapter exists the page is fixed, so every later call is a no-op.
        if (_isDestroyed || _adapter != null) {
            return;
        }
        final Collection collection = currentCollection();
        // When the element now holds a different Collection object, the handler moves from the old
        // one to the new one and the base class is given the new content.
        if (collection != _collection) {
            if (_collection != null) {
                _collection.getChangedSignal().remove(_collectionChangedHandler);
            }
            _collection = collection;
            if (_collection != null) {
                _collection.getChangedSignal().add(_collectionChangedHandler);
                setContentElement(_collection);
            }
        }
        if (_collection == null) {
            return;
        }

        // A shell collection counts as having no matrix, even if one is stored.
        final CardMatrix matrix = Boolean.TRUE.equals(_collection.isShell()) ? null : _collection.getMatrix();
        if (matrix == null || _browseView == null) {
            // The splash flag is false only for a shell collection; refresh returns early while
            // one is running or after one has succeeded, so repeated calls start nothing extra.
            showSplashScreen(!Boolean.TRUE.equals(_collection.isShell()));
            refresh();
            return;
        }

        _adapter = new CardAdapter(matrix, _collectionContext, _collectionElement, _collection, _threadUtils, _viewFactory);
        _layoutManager = new BrowseViewLayoutManager(_browseView, matrix);
        final ISignalingPagedChunk chunk = _collection.getLeadingChunk();
        // The wheel shows only when the leading chunk exists, is incomplete and names a next page.
        _layoutManager.setLoadMoreVisible(chunk != null && !chunk.isComplete() && chunk.getNextPage() != null);
        _layoutManager.setLoadMoreRunnable(_loadMoreRunnable);
        _browseView.setLayoutManager(_layoutManager);
        _browseView.setAdapter(_adapter);
        _browseView.setIsOnFocus(_distanceFromFocus == 0);
        // Downloading counts as finished as soon as the adapter exists; loading finishes only when
        // the ready latch opens.
        onFinishedDownloading();
        waitUntilReady(_browseView.getReadyLatch());
    }

    /**
     * The cards are shown once their templates are worked out for this screen (the BrowseView's
     * ready latch); until then the splash screen stays up.
     */
    private void waitUntilReady(final CountDownLatch latch) {
        // The splash screen is added only when the latch is still closed and no splash screen is
        // present; an open latch lets the background await return at once.
        if (latch.getCount() > 0 && getSplashScreenView() == null) {
            showSplashScreen(true);
        }
        _backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait leaves the page not ready and the splash screen up.
                    return;
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The controller may have been unloaded while the wait ran.
                        if (_isDestroyed) {
                            return;
                        }
                        _isReady = true;
                        // unloadController clears this again.
                        _collectionElement.setReady(true);
                        hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
                        onFinishedLoading();
                    }
                });
            }
        });
    }

    /**
     * Brings a shell collection (or one without cards yet) up to date in the background.
     */
    private void refresh() {
        // At most one refresh is in flight, none is started after one has succeeded, and none
        // while loading is held back; setPreventContentLoading re-posts updateDisplay when that
        // hold is lifted.
        if (_isRefreshing || _hasRefreshed || _preventContentLoading) {
            return;
        }
        _isRefreshing = true;
        // Captured so the background task works with the element and collection from the moment it
        // started.
        final CollectionElement element = _collectionElement;
        final Collection collection = _collection;
        _backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                try {
                    Operation<?> operation;
                    // An unversioned shell first checks its reference for an update before the
                    // collection itself is refreshed.
                    if (!element.isVersioned() && Boolean.TRUE.equals(collection.isShell())) {
                        operation = element.getUnversionedReference().checkForUpdate(false, false);
                        operation.waitForCompletion();
                        failure = failureOf(operation);
                    }
                    // Read again because the update check can replace the element's content.
                    final Collection current = currentCollection();
                    // The collection refresh is skipped after a failed update check, or when the
                    // content already has a matrix and is no longer a shell.
                    if (failure == null && current != null
                            && (Boolean.TRUE.equals(current.isShell()) || current.getMatrix() == null)) {
                        operation = current.refresh();
                        operation.waitForCompletion();
                        failure = failureOf(operation);
                    }
                } catch (Throwable t) {
                    // Any throwable, including one thrown while waiting, is reported the same way
                    // as a failed operation.
                    failure = t;
                }
                final Throwable error = failure;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the destroyed check so the flag is never left set.
                        _isRefreshing = false;
                        if (_isDestroyed) {
                            return;
                        }
                        // On failure _hasRefreshed stays false, so a later updateDisplay can start
                        // another refresh; the splash screen shows the error.
                        if (error != null) {
                            DpsLog.e(DpsLogCategory.BROWSE_VIEW, error, "Failed to load collection %s",
                                    _collection != null ? _collection.getName() : null);
                            if (getSplashScreenView() != null) {
                                getSplashScreenView().setThrowable(error);
                            }
                        } else {
                            _hasRefreshed = true;
                            // If the collection now has a matrix the cards are built; if not, the
                            // splash screen stays and the change signal has to bring them.
                            updateDisplay();
                        }
                    }
                });
            }
        });
    }

    private static Throwable failureOf(Operation<?> operation) {
        // Null when there is no operation or it did not fail.
        return operation != null && operation.getState() == OperationState.FAILED ? operation.getThrowable() : null;
    }

    @Override
    void setDistanceFromFocusCollectionElement(final int distance, final boolean visibleToUser) {
        // Read before the update so arrival in focus is detected: going from 1 to 0 tracks the
        // view, while 0 to 0 does not.
        final int oldDistance = _distanceFromFocus;
        super.setDistanceFromFocusCollectionElement(distance, visibleToUser);
        _distanceFromFocus = distance;
        if (_browseView != null) {
            _browseView.setIsOnFocus(distance == 0);
        }
        if (distance == 0 && oldDistance != 0) {
            _collectionEvents.trackView(_collectionElement, _collectionContext);
            trackSearchViewResults();
        }
    }

    @Override
    void setPreventContentLoading(boolean preventContentLoading) {
        final boolean wasPrevented = _preventContentLoading;
        super.setPreventContentLoading(preventContentLoading);
        // Only the change from held back to allowed re-runs updateDisplay, which can start the
        // refresh that was skipped.
        if (wasPrevented && !preventContentLoading) {
            _threadUtils.postOnUiThread(_updateDisplayRunnable, 0, true);
        }
    }

    @Override
    public void unloadController() {
        super.unloadController();
        _threadUtils.removeUiThreadRunnable(_updateDisplayRunnable);
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        // Mirrors the subscriptions made in the constructor for top-level pages.
        if (_collectionContext.isTopLevelElement()) {
            _collectionContext.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
            _collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()
                    .remove(_tlcCanUpdateChangeHandler);
        }
        if (_browseView != null) {
            _browseView.unload();
        }
        // The element stops reporting ready, matching the true set when the latch opened.
        _collectionElement.setReady(false);
    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        // A browse page loads as soon as it is in the window; leaving the window unloads it.
        if (lifecycleState != IContentLifecycle.LifecycleState.EXIT_FAR
                && lifecycleState != IContentLifecycle.LifecycleState.OUTSIDE) {
            // Every state except EXIT_FAR and OUTSIDE tries to show the page; those two states do
            // nothing here.
            updateDisplay();
        }
    }

    @Override
    public EntityView getView() {
        return _entityView;
    }

    @Override
    boolean hasFinishedDownloading() {
        // True as soon as the cards are built, even while the ready latch is still closed.
        return _adapter != null;
    }

    @Override
    boolean hasFinishedLoading() {
        return _isReady;
    }

    @Override
    protected String getSplashScreenTitle() {
        return _collection != null ? _collection.getTitle() : null;
    }

    @Override
    protected DynamicSizedImageHref getThumbnailUrl() {
        return _collection != null ? _collection.getDynamicThumbnailHref() : null;
    }

    @Override
    protected DynamicSizedImageHref getBackgroundUrl() {
        // The thumbnail serves as background when the collection has no background image.
        return _collection != null && _collection.getDynamicBackgroundHref() != null
                ? _collection.getDynamicBackgroundHref() : getThumbnailUrl();
    }
}
