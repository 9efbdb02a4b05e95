/*
 * Runs one collection page on two threads: load resolves the LoadAt in the background through
 * resolve, then onResolved builds the CollectionContext on the UI thread and subscribes to its
 * scroll position. Everything after that goes through updateControllers. It copies the viewable
 * elements and focus index from the scroll position, keeps controllers only within the window
 * radius, lays pages side by side at index times page width, and sets each page's lifecycle. Drags
 * scroll the view directly, and on release goToPage writes a new scroll position. Its change
 * signal then re-runs updateControllers, which moves the focus. Layout size changes, low memory
 * and lifecycle invalidation also re-run it; onDestroy undoes every subscription.
 */
package com.gt.gtint.free.collectionview.controller;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.collectionview.view.CollectionView;
import com.gt.gtint.free.collectionview.view.SplashScreenView;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.placeholder.peekaboo.PeekabooManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;
import com.gt.gtint.free.webview.DpsCordovaWebViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The brain of one collection page (one CollectionFragment). It resolves the LoadAt into the
 * collection element to show, builds the CollectionContext, creates entity controllers for the
 * element in focus and its neighbours, lays their views side by side in the CollectionView, pages
 * between them, and drives their lifecycle (IN_VIEW, NEAR, FAR) as the focus moves.
 */
public class CollectionViewController {

    /** How many neighbours on each side get a controller: NEAR (1) and FAR (2). */
    private static final int WINDOW_RADIUS = 2;
    /**
     * Length of the snap or page-turn animation run by scrollToFocus.
     */
    private static final long PAGE_ANIMATION_MS = 250L;
    /** Horizontal fling speed (px/s) that turns the page. */
    private static final float FLING_VELOCITY = 500f;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    PeekabooManager _peekabooManager;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    CollectionViewUtils _collectionViewUtils;
    @Inject
    ApplicationDownloadManager _applicationDownloadManager;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    DpsCordovaWebViewFactory _webViewFactory;
    @Inject
    PinManager _pinManager;
    @Inject
    OperationManager _operationManager;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    DatabaseUtils _databaseUtils;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final LoadAt _loadAt;
    private final CollectionView _view;
    /**
     * Covers the page until resolution succeeds and is set to null once removed; on failure it
     * stays and shows the error.
     */
    private SplashScreenView _loadingView = null;

    /**
     * Null until onResolved; updateControllers and canPage do nothing before then.
     */
    private CollectionContext _collectionContext = null;
    /** Entity controllers by element (identity), for the elements inside the window. */
    private final Map<CollectionElement, AbstractEntityViewController> _controllers = new IdentityHashMap<>();
    /**
     * Copy of the scroll position's viewable elements from the last update; _focusIndex is clamped
     * to index into it, or is 0 when it is empty.
     */
    private List<CollectionElement> _elements = new ArrayList<>();
    private int _focusIndex = 0;
    /**
     * Page size in pixels; page i starts at scrollX i × width, so it must be set before any paging
     * arithmetic.
     */
    private Dimension _pageDimension = null;

    private boolean _isDestroyed = false;
    private boolean _isStarted = false;
    /**
     * Starts true so controllers created before any setFragmentAdded call are told the fragment is
     * added.
     */
    private boolean _isFragmentAdded = true;
    /**
     * Nothing in this class clears it, so after one low-memory signal the window stays at radius
     * 1.
     */
    private boolean _isLowMemory = false;

    /**
     * True while a drag has moved the pages since the last down; onUp uses it to decide whether to
     * snap.
     */
    private boolean _isPaging = false;
    /**
     * At most one animation runs; any new scroll cancels it first.
     */
    private ValueAnimator _pageAnimator = null;

    /**
     * Re-lays the pages when the collection view changes size (first layout, rotation, multi-window).
     */
    private final View.OnLayoutChangeListener _layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            // A zero size is ignored, and so is a layout pass with an unchanged size; for example
            // a rotation from 1080×1920 to 1920×1080 re-lays the pages.
            if (width > 0 && height > 0
                    && (_pageDimension == null || _pageDimension.width != width || _pageDimension.height != height)) {
                _pageDimension = new Dimension(width, height);
                // Layout params cannot change inside a layout pass, so the update is posted.
                _threadUtils.postOnUiThread(_updateRunnable, 0, true);
            }
        }
    };

    private final Runnable _updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateControllers(false);
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
                @Override
                public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
                    // Only scroll position changes move the pages; other properties are ignored.
                    if (!"scrollPosition".equals(change.getPropertyName())) {
                        return;
                    }
                    final Object origin = change.getOrigin();
                    // Animated only when the origin is a ScrollDescriptor with animated set, as
                    // goToPage passes; resolve passes one without animation.
                    final boolean animate = origin instanceof NavigationController.ScrollDescriptor
                            && ((NavigationController.ScrollDescriptor) origin).animated;
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateControllers(animate);
                        }
                    });
                }
            };

    private final Signal.Handler<Void> _windowsInvalidatedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // New page content: drive its lifecycle (posted, as this may come from inside an update).
            _threadUtils.postOnUiThread(_updateRunnable, 0, true);
        }
    };

    private final Signal.Handler<Void> _lowMemoryHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Under memory pressure only the near neighbours are kept.
                    _isLowMemory = true;
                    // With the flag set, updateControllers keeps radius 1, so the FAR pages are
                    // unloaded.
                    updateControllers(false);
                }
            });
        }
    };

    private final Signal.Handler<AbstractEntityViewController> _finishedLoadingHandler =
            new Signal.Handler<AbstractEntityViewController>() {
                @Override
                public void onDispatch(AbstractEntityViewController controller) {
                    // Once the page in focus is shown, its neighbours may start loading.
                    if (controller.getViewableElementIndex() == _focusIndex) {
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (AbstractEntityViewController other : _controllers.values()) {
                                    // Releases every controller, including neighbours created with
                                    // loading held back.
                                    other.setPreventContentLoading(false);
                                }
                            }
                        });
                    }
                }
            };

    /**
     * Horizontal paging: the page follows the finger and snaps to the nearest page on release, or
     * turns on a fling.
     */
    private final OnGestureListener _pagerListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Each gesture starts without paging; returning false leaves the down event unclaimed.
            _isPaging = false;
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            // Declines vertical-only movement and any movement while paging is not possible.
            if (!canPage() || scrollDelta.x == 0) {
                return null;
            }
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(scrollDelta.x, 0);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            cancelPageAnimation();
            // The furthest scroll is the last page's left edge: 3 pages of width 1080 give 2160.
            final int max = Math.max(0, (_elements.size() - 1) * _pageDimension.width);
            final int before = _view.getScrollX();
            // The drag is applied directly and clamped; at 0 a delta of -50 leaves the view at 0.
            final int after = Math.max(0, Math.min(max, before + descriptor.delta.x));
            _view.scrollTo(after, 0);
            _isPaging = true;
            // Reports only the movement actually made, which can be less than asked at either end.
            descriptor.consumed = new Vector2D(after - before, 0);
            return descriptor.consumed;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling turns the page only at 500 px/s or more, and only when it is more horizontal
            // than vertical.
            if (!canPage() || Math.abs(velocityX) < FLING_VELOCITY || Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            _isPaging = false;
            // A negative velocity (finger moving left) goes to the next page; goToPage clamps at
            // the ends.
            goToPage(_focusIndex + (velocityX < 0 ? 1 : -1));
            return true;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            if (_isPaging) {
                _isPaging = false;
                // Snaps to the nearest page: scrollX 1700 with width 1080 gives 1.57, which rounds
                // to page 2.
                final int target = Math.round((float) _view.getScrollX() / _pageDimension.width);
                goToPage(target);
                return true;
            }
            return false;
        }
    };

    public CollectionViewController(CollectionActivity parent, HudViewController hudViewController,
                                    CollectionFragment fragment, LoadAt loadAt) {
        // Injection must come first, since the view factory and managers are used just below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = parent;
        _hudViewController = hudViewController;
        _fragment = fragment;
        // A null LoadAt falls back to opening the publication's top-level content.
        _loadAt = loadAt != null ? loadAt : new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);

        _view = _viewFactory.createCollectionFragmentLayout(parent);
        _view.setOnGestureListener(_pagerListener);
        _view.addOnLayoutChangeListener(_layoutChangeListener);

        _loadingView = _viewFactory.createSplashScreenView(parent, _view);
        // The splash screen fills the view until resolution ends.
        _view.addView(_loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Both memory subscriptions are removed in onDestroy.
        _memoryManager.getLowMemorySignal().add(_lowMemoryHandler);
        _memoryManager.getLifecycleWindowsInvalidatedSignal().add(_windowsInvalidatedHandler);
        // Resolution starts at once, before the fragment is started.
        load();
    }

    public CollectionView getView() {
        return _view;
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /*******************************************************************************************************************
     * Resolving the LoadAt
     ******************************************************************************************************************/

    /** What the background resolution found. */
    private static class Resolved {
        /**
         * The element whose pages are paged through, the top-level element passed to the context,
         * and whether the context is told of a direct open.
         */
        CollectionElement element;
        CollectionElement drawerElement;
        boolean isDirectOpenTo;
    }

    private void load() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Loading collection view for %s", _loadAt);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolution blocks on network and database work, so it runs on the executor;
                    // its result is applied on the UI thread.
                    final Resolved resolved = resolve();
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResolved(resolved);
                        }
                    });
                } catch (final Throwable t) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, t, "Failed to load %s", _loadAt);
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure is shown on the splash screen unless the page was
                            // destroyed or already resolved.
                            if (!_isDestroyed && _loadingView != null) {
                                _loadingView.setThrowable(t);
                                // The page shows no content: the HUD drops the previous page's title and items.
                                if (_fragment == _activity.getFocusCollectionFragment()) {
                                    _hudViewController.setFocusContent(null, null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs in the background: brings the publication, the top-level content and the target
     * collection up to date enough to be shown.
     */
    private Resolved resolve() throws Throwable {
        final UnversionedReference<Publication> publicationRef = MainApplication.getPublication();
        Publication publication = publicationRef.getCurrent();
        // A shell publication, or one without top-level content, must be brought up to date before
        // anything can be shown; if it still has none, the exception ends up on the splash screen
        // through load.
        if (Boolean.TRUE.equals(publication.isShell()) || publication.getTopLevelContent() == null) {
            // First start: a shell publication is refreshed from its self link, a stored one is
            // checked for an update.
            waitFor(Boolean.TRUE.equals(publication.isShell()) ? publication.refresh() : publicationRef.checkForUpdate());
            publication = publicationRef.getCurrent();
            if (publication.getTopLevelContent() == null) {
                throw new IllegalStateException("The publication has no top level content");
            }
        } else if (_loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            // A known publication is shown at once; a newer version is offered by the update pill.
            publicationRef.checkForUpdate();
        }

        final Resolved resolved = new Resolved();
        resolved.drawerElement = publication.getTopLevelContent();
        // An explicit top-level element id overrides the publication's own only when that element
        // is found.
        if (_loadAt.getTopLevelCollectionElementId() != null) {
            final CollectionElement drawer = CollectionElement.getDao().queryForId(_loadAt.getTopLevelCollectionElementId());
            if (drawer != null) {
                resolved.drawerElement = drawer;
            }
        }

        // ELEMENT_ID, LOCAL_CACHE and FIND_ELEMENT look the element up by id, with only
        // ELEMENT_ID_DIRECT counting as a direct open; links, searches, preview and sideloading
        // always count as direct; everything else opens the top-level element.
        switch (_loadAt.getType()) {
            case LOAD_VIA_ELEMENT_ID_DIRECT:
            case LOAD_VIA_ELEMENT_ID_INDIRECT:
            case LOAD_VIA_LOCAL_CACHE:
            case LOAD_VIA_FIND_ELEMENT:
                resolved.element = elementById(_loadAt.getCollectionElementId(), resolved.drawerElement);
                resolved.isDirectOpenTo = _loadAt.getType() == LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT;
                break;
            case LOAD_VIA_GET_ENTITY:
                resolved.element = elementForTarget(_loadAt.getParentTarget(), resolved.drawerElement);
                resolved.isDirectOpenTo = true;
                break;
            case LOAD_VIA_SEARCH:
            case LOAD_VIA_SEARCH_RESULT:
                resolved.element = searchElement(publication, _loadAt.getSearchString(),
                        _loadAt.getType() == LoadAt.Type.LOAD_VIA_SEARCH);
                resolved.isDirectOpenTo = true;
                break;
            case LOAD_VIA_PHONEGAP_SERVER:
                // The article list is downloaded and parsed synchronously, and the articles become
                // the pages of a local collection.
                resolved.element = localElement("phonegap", articlesFor(_operationFactory
                        .createDownloadAndParseArticlesJsonOperation().execute(_loadAt.getPhonegapServer())));
                resolved.isDirectOpenTo = true;
                break;
            case LOAD_VIA_SIDELOADING:
                resolved.element = localElement("sideload", articlesFor(sideloadDescriptors(_loadAt.getSideloadDirs())));
                resolved.isDirectOpenTo = true;
                break;
            case LOAD_VIA_TOP_LEVEL_CONTENT:
            default:
                resolved.element = resolved.drawerElement;
                break;
        }

        // The top-level element is loaded with the top-level flag; the target is loaded separately
        // only when it is a different element.
        ensureLoaded(resolved.drawerElement, true);
        if (resolved.drawerElement != resolved.element) {
            ensureLoaded(resolved.element, false);
        } else if (_loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {
            // Only the plain top-level open is wrapped into a browse page, since the other types
            // already chose their element.
            resolved.element = browsePageOf(resolved.element);
        }

        // Targets inside the collection: the element to open is brought into the loaded pages and
        // made the focus.
        final LoadAt.Target child = _loadAt.getChildTarget();
        if (child != null && child.name != null) {
            final Collection collection = (Collection) resolved.element.getContentElement();
            // A child that cannot be found is only logged; the scroll position is still set to its
            // name below.
            try {
                collection.loadAtSync(new LoadAtTarget(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, child));
            } catch (Throwable t) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Could not find %s in %s: %s", child.name, collection.getName(), t);
            }
            // The element's scroll position names the child before the context is built from this
            // element.
            resolved.element.setScrollPosition(new CollectionScrollPosition(child.name),
                    new NavigationController.ScrollDescriptor(this, false), false);
        }
        return resolved;
    }

    private CollectionElement elementById(Integer id, CollectionElement fallback) throws Exception {
        // A null or negative id, or an id with no stored element, falls back to the top-level
        // element.
        if (id == null || id < 0) {
            return fallback;
        }
        final CollectionElement element = CollectionElement.getDao().queryForId(id);
        return element != null ? element : fallback;
    }

    /**
     * A collection named by a link. Opened to its browse page it becomes the only page of a local
     * wrapper collection; opened to its content it is the collection paged through.
     */
    private CollectionElement elementForTarget(LoadAt.Target target, CollectionElement drawerElement) throws Throwable {
        if (target == null || target.name == null) {
            return drawerElement;
        }
        final FilteredCollection collection = _entityFactory.getOrCreateFilteredCollection(target.name);
        // The filtered collection is reused or created by name, and gets an unversioned reference
        // under its entity id.
        _entityFactory.getOrCreateUnversionedReference(collection.getEntityId(), collection);
        // A stored element of the collection (a card's) is the one shown, so the pin dialog can name it by id.
        final List<CollectionElement> stored = _databaseUtils.getCollectionElementsWithContentElement(collection);
        // Without a stored element a parentless one is created, with -1 for both positions.
        final CollectionElement element = !stored.isEmpty() ? stored.get(0) : _entityFactory.createCollectionElementForSideloading(null, collection, -1, -1);
        ensureLoaded(element, false);

        // The link's own openTo wins; only when it has none does the loaded collection's setting
        // apply.
        Collection.OpenTo openTo = target instanceof LoadAt.CollectionTarget ? ((LoadAt.CollectionTarget) target).openTo : null;
        final ContentElement<?> loaded = element.getContentElement();
        if (openTo == null && loaded instanceof Collection) {
            openTo = ((Collection) loaded).getOpenTo();
        }
        if (openTo == Collection.OpenTo.CONTENT_VIEW) {
            return element;
        }
        // Any openTo other than CONTENT_VIEW, including none, wraps the element as the only page
        // of a local collection named after the link.
        return pageOf(target.name, element);
    }

    /**
     * The search results, shown as a browse page (LOAD_VIA_SEARCH) or paged through to open one
     * result (LOAD_VIA_SEARCH_RESULT).
     */
    private CollectionElement searchElement(Publication publication, String searchTerm, boolean asBrowsePage) throws Throwable {
        final CollectionDescriptor descriptor = new CollectionDescriptor();
        descriptor.isShell = true;
        descriptor.isSearch = true;
        descriptor.searchKeyword = searchTerm;
        // Name and entity id take the form "search:" plus the term, for example "search:cats".
        descriptor.name = "search:" + searchTerm;
        descriptor.entityId = descriptor.name;
        // The publication's search link is a template taking the search term.
        final String term = android.net.Uri.encode(searchTerm == null ? "" : searchTerm);
        final String href = publication.getSearchHref();
        descriptor.selfHref = href == null ? null : href.replace("{searchTerm}", term);
        final FilteredCollection search = _entityFactory.createSearch(descriptor);
        _entityFactory.getOrCreateUnversionedReference(search.getEntityId(), search);
        final CollectionElement element = _entityFactory.createCollectionElementForSideloading(null, search, -1, -1);
        ensureLoaded(element, false);
        if (!asBrowsePage) {
            return element;
        }
        // As a browse page, the search collection becomes the only content of a local wrapper with
        // the same name.
        return localElement(descriptor.name, Collections.<ContentElement<?>>singletonList(element.getContentElement()));
    }

    /**
     * A collection that exists only on this device (live preview, sideloaded folders, or a wrapper
     * that shows one collection's browse page), holding the given content.
     */
    private CollectionElement localElement(String name, List<ContentElement<?>> contents) {
        final Collection collection = localCollection(name);

        final List<CollectionElement> elements = new ArrayList<>();
        for (ContentElement<?> content : contents) {
            // Each content gets a child element whose index is its position in the list.
            elements.add(_entityFactory.createCollectionElementForSideloading(collection, content, 0, elements.size()));
        }
        collection.setSideloadedCollectionElements(elements);
        // The returned element has no parent and wraps the local collection.
        return _entityFactory.createCollectionElementForSideloading(null, collection, -1, -1);
    }

    private Collection localCollection(String name) {
        final CollectionDescriptor descriptor = new CollectionDescriptor();
        // Not a shell and sideloaded, so ensureLoaded returns at once for it; content view with
        // horizontal navigation lets canPage page through its elements.
        descriptor.isShell = false;
        descriptor.isSideloaded = true;
        descriptor.name = name;
        descriptor.entityId = name;
        descriptor.selfHref = name;
        descriptor.openTo = Collection.OpenTo.CONTENT_VIEW.toString();
        descriptor.horizontalNavigation = true;
        return _entityFactory.getOrCreateCollection(descriptor);
    }

    /**
     * The top-level element itself as the only page (its browse page) unless its collection opens
     * to its content or the LoadAt names the element with a position to page to (a drawer entry);
     * the page keeps the stored element, so a card tap can name it by id.
     */
    private CollectionElement browsePageOf(CollectionElement element) {
        final ContentElement<?> content = element.getContentElement();
        // Positioned means a non-negative element id was given and the element's scroll position
        // names a focus entity.
        final boolean isPositioned = _loadAt.getCollectionElementId() != null && _loadAt.getCollectionElementId() >= 0
                && element.getScrollPosition() instanceof CollectionScrollPosition
                && ((CollectionScrollPosition) element.getScrollPosition()).getFocusEntityName() != null;
        if (!(content instanceof Collection) || ((Collection) content).getOpenTo() == Collection.OpenTo.CONTENT_VIEW || isPositioned) {
            return element;
        }
        // The wrapper's name is "browsePage:" plus the collection's name.
        return pageOf("browsePage:" + content.getName(), element);
    }

    /** A local wrapper collection of that name whose only page is the element itself. */
    private CollectionElement pageOf(String name, CollectionElement element) {
        final Collection page = localCollection(name);
        page.setSideloadedCollectionElements(Collections.singletonList(element));
        return _entityFactory.createCollectionElementForSideloading(null, page, -1, -1);
    }

    private List<ContentElement<?>> articlesFor(List<ArticleDescriptor> descriptors) {
        final List<ContentElement<?>> articles = new ArrayList<>();
        // A null descriptor list gives no articles.
        if (descriptors != null) {
            for (ArticleDescriptor descriptor : descriptors) {
                articles.add(_entityFactory.getOrCreateArticle(descriptor));
            }
        }
        return articles;
    }

    private static List<ArticleDescriptor> sideloadDescriptors(List<String> dirs) {
        final List<ArticleDescriptor> descriptors = new ArrayList<>();
        if (dirs != null) {
            for (String dir : dirs) {
                final File root = new File(dir);
                final ArticleDescriptor descriptor = new ArticleDescriptor();
                descriptor.isShell = false;
                descriptor.isSideloaded = true;
                descriptor.root = root;
                // Name and entity id are the folder's last path segment; the self link is the
                // folder's file URI.
                descriptor.name = root.getName();
                descriptor.entityId = root.getName();
                descriptor.selfHref = root.toURI().toString();
                // The manifest is the folder's own; the content counts as downloaded, so nothing is fetched from it.
                final LinkDescriptor folio = new LinkDescriptor();
                folio.name = "articleFolio";
                folio.href = descriptor.selfHref;
                descriptor.links.put(folio.name, folio);
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }

    /**
     * Makes sure the collection of the element is no longer a shell, so its pages can be listed.
     */
    private void ensureLoaded(CollectionElement element, boolean isTopLevel) throws Throwable {
        ContentElement<?> content = element.getContentElement();
        // Returns at once for content that is not a collection, is sideloaded or is already
        // loaded.
        if (!(content instanceof Collection) || content.isSideloaded() || !Boolean.TRUE.equals(content.isShell())) {
            return;
        }
        // An unversioned non-search collection first checks its reference for an update and is
        // then read again, as the check can replace the content; a search goes straight to
        // refresh.
        if (!element.isVersioned() && !((Collection) content).isSearch()) {
            waitFor(element.getUnversionedReference().checkForUpdate(isTopLevel, false));
            content = element.getContentElement();
        }
        if (Boolean.TRUE.equals(content.isShell())) {
            waitFor(content.refresh());
        }
    }

    /**
     * A null operation is ignored; a failed one throws its throwable, while a failure without a
     * throwable passes silently.
     */
    private static void waitFor(Operation<?> operation) throws Throwable {
        if (operation == null) {
            return;
        }
        operation.waitForCompletion();
        if (operation.getState() == OperationState.FAILED && operation.getThrowable() != null) {
            throw operation.getThrowable();
        }
    }

    private void onResolved(Resolved resolved) {
        // A page destroyed during resolution builds nothing.
        if (_isDestroyed) {
            return;
        }
        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, resolved.element,
                MainApplication.getPublication(), resolved.drawerElement, _fragment, _applicationDownloadManager,
                resolved.isDirectOpenTo);
        // Page changes flow back from here into updateControllers; onDestroy removes the handler.
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        _activity.setCollectionContext(_collectionContext);

        if (_loadingView != null) {
            _view.removeView(_loadingView);
            _loadingView = null;
        }
        updateControllers(false);
    }

    /*******************************************************************************************************************
     * Pages and their controllers
     ******************************************************************************************************************/

    private boolean canPage() {
        // Paging needs a context, a known page size, more than one element, and a collection with
        // horizontal navigation enabled.
        return _collectionContext != null && _pageDimension != null && _elements.size() > 1
                && _collectionContext.getCollection().isHorizontalNavigationEnabled();
    }

    private void goToPage(int index) {
        if (_elements.isEmpty()) {
            return;
        }
        // The target is clamped to the list, so -1 becomes 0.
        final int target = Math.max(0, Math.min(_elements.size() - 1, index));
        if (target != _focusIndex) {
            final AbstractEntityViewController arriving = _controllers.get(_elements.get(target));
            if (arriving != null) {
                // The arriving page is told its offset from the current focus, for example +1 for
                // the next page, before the position changes.
                arriving.updateFlattenedArticlePosition(target - _focusIndex);
            }
            // _focusIndex is not changed here; it follows the scroll position when
            // updateControllers runs.
            _collectionContext.getScrollPositionManager().setScrollPosition(_elements.get(target),
                    new NavigationController.ScrollDescriptor(this, true), false);
        }
        // Snaps back when the page did not change; otherwise the position change re-lays the pages.
        scrollToFocus(true);
    }

    private void cancelPageAnimation() {
        if (_pageAnimator != null) {
            _pageAnimator.cancel();
            _pageAnimator = null;
        }
    }

    private void scrollToFocus(boolean animate) {
        if (_pageDimension == null) {
            return;
        }
        cancelPageAnimation();
        // For example, focus 2 with width 1080 scrolls to 2160.
        final int target = _focusIndex * _pageDimension.width;
        // Jumps when no animation is wanted or the view is already in place.
        if (!animate || _view.getScrollX() == target) {
            _view.scrollTo(target, 0);
            return;
        }
        _pageAnimator = ValueAnimator.ofInt(_view.getScrollX(), target);
        _pageAnimator.setDuration(PAGE_ANIMATION_MS);
        _pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        _pageAnimator.start();
    }

    /**
     * Distances beyond ±2 have no location and get no lifecycle update; the window radius never
     * exceeds 2.
     */
    private static WindowLocation locationFor(int distance) {
        switch (distance) {
            case 0:
                return WindowLocation.IN_VIEW;
            case 1:
                return WindowLocation.NEAR_RIGHT;
            case -1:
                return WindowLocation.NEAR_LEFT;
            case 2:
                return WindowLocation.FAR_RIGHT;
            case -2:
                return WindowLocation.FAR_LEFT;
            default:
                return null;
        }
    }

    /**
     * Brings the controllers in line with the scroll position: creates those entering the window,
     * unloads those leaving it, lays out the pages and sets each one's lifecycle.
     */
    private void updateControllers(boolean animate) {
        if (_isDestroyed || _collectionContext == null) {
            return;
        }
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        final List<CollectionElement> elements = position.getViewableElements() != null
                ? new ArrayList<>(position.getViewableElements()) : new ArrayList<CollectionElement>();
        final int oldFocusIndex = _focusIndex;
        // The old focus is kept to detect a focus change at the end.
        final CollectionElement oldFocus = oldFocusIndex < _elements.size() ? _elements.get(oldFocusIndex) : null;
        _elements = elements;
        _focusIndex = elements.isEmpty() ? 0 : Math.max(0, Math.min(elements.size() - 1, position.getFocusIndex()));
        // With focus 5, radius 2 keeps pages 3–7 and radius 1 keeps pages 4–6.
        final int radius = _isLowMemory ? 1 : WINDOW_RADIUS;
        ensurePageDimension();

        // Unload controllers that left the window (or whose element is gone).
        final Map<CollectionElement, Integer> indexes = new IdentityHashMap<>();
        // Indices are looked up by element identity, matching the controllers map.
        for (int i = 0; i < elements.size(); i++) {
            indexes.put(elements.get(i), i);
        }
        for (CollectionElement element : new ArrayList<>(_controllers.keySet())) {
            final Integer index = indexes.get(element);
            // With focus 5 and radius 2, the controller at index 8 is unloaded, and so is one
            // whose element left the list.
            if (index == null || Math.abs(index - _focusIndex) > radius) {
                unload(element);
            }
        }

        // Create the controllers entering the window; the page in focus first.
        for (int d = 0; d <= radius; d++) {
            // The creation order is focus, then +1, −1, +2, −2, so nearer pages are created first.
            for (int sign : d == 0 ? new int[]{0} : new int[]{1, -1}) {
                final int index = _focusIndex + d * sign;
                if (index < 0 || index >= elements.size()) {
                    continue;
                }
                final CollectionElement element = elements.get(index);
                if (_controllers.containsKey(element)) {
                    continue;
                }
                final boolean isFocus = d == 0;
                final AbstractEntityViewController controller = _controllerFactory.createEntityViewController(
                        _collectionContext, element, d, index, isFocus && _isStarted,
                        !isFocus && !isFocusLoaded());
                controller.getFinishedLoadingSignal().add(_finishedLoadingHandler);
                controller.setFragmentAdded(_isFragmentAdded);
                _controllers.put(element, controller);
                final View view = controller.getView();
                // A view is attached only when it has no parent yet.
                if (view.getParent() == null) {
                    _view.addView(view);
                }
            }
        }

        // Lay out, position and drive the lifecycle of every page in the window.
        for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet()) {
            final AbstractEntityViewController controller = entry.getValue();
            // Every controller left in the map is within the window, so this lookup always finds
            // an index.
            final int index = indexes.get(entry.getKey());
            final int distance = index - _focusIndex;
            controller.setMaxDimensions(_pageDimension, index);
            // Only the focus page counts as visible to the user, and only while the fragment is
            // started.
            controller.setDistanceFromFocusCollectionElement(Math.abs(distance), distance == 0 && _isStarted);
            if (distance == 0) {
                // The page in focus never waits for another page to finish loading.
                controller.setPreventContentLoading(false);
            }
            // Every page's window size is reset and recomputed before any lifecycle is set in the
            // second pass.
            controller.getWindowSize().reset();
            controller.updateWindowSize(controller.getWindowSize());
            controller.onLifecycleUpdateStarting();
        }
        for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet()) {
            final AbstractEntityViewController controller = entry.getValue();
            final int distance = indexes.get(entry.getKey()) - _focusIndex;
            final WindowLocation location = locationFor(distance);
            // A disabled location, or a page whose memory estimate is refused, is set OUTSIDE
            // instead of its location's state.
            if (location != null && location.isEnabled() && controller.addMemoryEstimate(location)) {
                controller.setContentLifecycle(location, location.getLifecycleState());
            } else if (location != null) {
                controller.setContentLifecycle(location, IContentLifecycle.LifecycleState.OUTSIDE);
            }
        }

        final CollectionElement newFocus = elements.isEmpty() ? null : elements.get(_focusIndex);
        // On a focus change, media focus is cleared for this fragment and the new focus page's
        // article scale goes back to default.
        if (newFocus != oldFocus) {
            _mediaManager.setFocusContent(null, _fragment);
            final AbstractEntityViewController focusController = _controllers.get(newFocus);
            if (focusController != null) {
                focusController.setArticleScaleToDefault();
            }
        }
        // Animates only when asked and the focus actually changed; otherwise the pages jump into
        // place.
        scrollToFocus(animate && newFocus != oldFocus);
    }

    /**
     * Before the first layout the page size is taken from the window, so the pages never overlap;
     * the layout listener corrects it once the view is measured.
     */
    private void ensurePageDimension() {
        if (_pageDimension != null) {
            return;
        }
        // Falls back from the view's size to the window's decor view, then to the display metrics.
        if (_view.getWidth() > 0 && _view.getHeight() > 0) {
            _pageDimension = new Dimension(_view.getWidth(), _view.getHeight());
        } else {
            final View decor = _activity.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                _pageDimension = new Dimension(decor.getWidth(), decor.getHeight());
            } else {
                final android.util.DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
                _pageDimension = new Dimension(metrics.widthPixels, metrics.heightPixels);
            }
        }
    }

    private boolean isFocusLoaded() {
        // With no pages, neighbours are never held back.
        if (_elements.isEmpty()) {
            return true;
        }
        final AbstractEntityViewController focus = _controllers.get(_elements.get(_focusIndex));
        return focus != null && focus.hasFinishedLoading();
    }

    private void unload(CollectionElement element) {
        // Missing elements are ignored; otherwise the handler is removed before the controller
        // unloads and its view is detached.
        final AbstractEntityViewController controller = _controllers.remove(element);
        if (controller == null) {
            return;
        }
        controller.getFinishedLoadingSignal().remove(_finishedLoadingHandler);
        controller.unloadController();
        _view.removeView(controller.getView());
    }

    /*******************************************************************************************************************
     * Fragment lifecycle
     ******************************************************************************************************************/

    public void onStart() {
        _isStarted = true;
        setFragmentAdded(true);
        for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet()) {
            // Only the focus page is made visible at once on start.
            if (!_elements.isEmpty() && entry.getKey() == _elements.get(_focusIndex)) {
                entry.getValue().setImmediateVisibility(true);
            }
        }
    }

    public void onStop() {
        _isStarted = false;
        for (AbstractEntityViewController controller : _controllers.values()) {
            // Every page is hidden on stop.
            controller.setImmediateVisibility(false);
        }
    }

    public void setFragmentAdded(boolean added) {
        _isFragmentAdded = added;
        for (AbstractEntityViewController controller : _controllers.values()) {
            controller.setFragmentAdded(added);
        }
    }

    public void onDestroy() {
        // A second call does nothing.
        if (_isDestroyed) {
            return;
        }
        _isDestroyed = true;
        cancelPageAnimation();
        _threadUtils.removeUiThreadRunnable(_updateRunnable);
        _memoryManager.getLowMemorySignal().remove(_lowMemoryHandler);
        _memoryManager.getLifecycleWindowsInvalidatedSignal().remove(_windowsInvalidatedHandler);
        _view.removeOnLayoutChangeListener(_layoutChangeListener);
        // Iterates over a copy because unload removes entries from the map.
        for (CollectionElement element : new ArrayList<>(_controllers.keySet())) {
            unload(element);
        }
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            // The context is destroyed only after this controller stops listening to it.
            _collectionContext.onDestroy();
        }
    }
}
