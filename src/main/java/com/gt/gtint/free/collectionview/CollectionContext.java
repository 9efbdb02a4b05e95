/*
 * Holds the per-collection objects a collection screen uses and wires them together once in its
 * constructor. It takes the activity, fragment, HUD controller and collection elements as given,
 * builds the overlay binding service, scroll position manager, download manager and metering
 * manager through the factory, and hands itself to them so they can reach each other through its
 * getters. It also caches view models for video overlays and answers which element has focus and
 * whether the collection is top level. onDestroy undoes the download registration and must be
 * called when the screen goes away.
 */
package com.gt.gtint.free.collectionview;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.collectionview.controller.BackStackManager;
import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.collectionview.controller.HudViewController;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.collectionview.controller.ViewControllerFactory;
import com.gt.gtint.free.collectionview.model.AbstractContentViewModel;
import com.gt.gtint.free.collectionview.model.VideoOverlayViewModel;
import com.gt.gtint.free.collectionview.paywall.MeteringDwellManager;
import com.gt.gtint.free.content.overlays.binding.OverlayBindingActionService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

public class CollectionContext {
    /**
     * Overlay view models keyed by overlay, guarded by synchronizing on the map itself; nothing
     * here removes entries, so each overlay keeps one model for the lifetime of this context.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays =
            new HashMap<Overlay, AbstractContentViewModel<?>>();

    private final CollectionActivity _activity;
    private final NavigationController _navController;
    private final OverlayBindingActionService _bindingService;
    private final BackStackManager _backStackManager;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final CollectionDownloadManager _collectionDownloadManager;
    private final ApplicationDownloadManager _applicationDownloadManager;
    private final CollectionFragment _fragment;
    private final HudViewController _hudViewController;
    private final CollectionElement _collectionElement;
    private final UnversionedReference<Publication> _publication;
    private final CollectionElement _drawerCollectionElement;
    private final MeteringDwellManager _meteringDwellManager;

    private Dimension _targetDimension = null;

    public CollectionContext(CollectionActivity activity,
                             HudViewController hudViewController,
                             CollectionElement collectionElement, UnversionedReference<Publication> publication,
                             CollectionElement drawerCollectionElement,
                             CollectionFragment fragment,
                             ApplicationDownloadManager applicationDownloadManager,
                             ViewControllerFactory controllerFactory,
                             boolean isDirectOpenTo) {
        _activity = activity;
        _hudViewController = hudViewController;
        _collectionElement = collectionElement;
        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;

        // The factory calls run in dependency order: the scroll position manager needs the
        // collection element, and the download manager needs the scroll position manager, so these
        // lines must stay in this order.
        _bindingService = controllerFactory.createOverlayBindingActionService(_fragment);
        // The content element is cast to Collection, so the collection element passed in must wrap
        // a Collection or this throws ClassCastException.
        _scrollPositionManager= controllerFactory.createCollectionScrollPositionManager(_collectionElement, (Collection) _collectionElement.getContentElement(), CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, isDirectOpenTo);
        _collectionDownloadManager = controllerFactory.createCollectionDownloadManager(_collectionElement, _scrollPositionManager);
        _applicationDownloadManager = applicationDownloadManager;
        // This registration is undone in onDestroy; without that call the application-wide manager
        // keeps holding this collection's manager.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
        _backStackManager = new BackStackManager();
        _navController = new NavigationController(_backStackManager);

        // postConstruct hands out this context before _meteringDwellManager is assigned, so code
        // run during these two calls sees getMeteringDwellManager() return null.
        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        // created last, it receives this context and the scroll position manager
        _meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity() {
        return _activity;
    }

    public CollectionFragment getFragment() {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService() {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager() {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController() {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager(){ return _meteringDwellManager; }

    public CollectionScrollPositionManager getScrollPositionManager() {
        return _scrollPositionManager;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return (Collection) _collectionElement.getContentElement();
    }

    public UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public CollectionElement getDrawerCollectionElement() {
        return _drawerCollectionElement;
    }

    public Collection getDrawerCollection() {
        return (Collection) _drawerCollectionElement.getContentElement();
    }

    public HudViewController getHudViewController() {
        return _hudViewController;
    }

    /**
     * Reads the current scroll position and returns the viewable element at its focus index, or
     * null when the index is past the end; with three viewable elements, focus index 2 gives the
     * last one and 3 gives null.
     */
    public CollectionElement getCollectionElementInFocus() {
        CollectionScrollPosition scrollPos = _scrollPositionManager.getScrollPosition();
        int focusIndex = scrollPos.getFocusIndex();
        if (focusIndex < scrollPos.getViewableElements().size()) {
            return scrollPos.getViewableElements().get(focusIndex);
        }
        return null;
    }

    public void setTargetDimension(Dimension dim) {
        _targetDimension = dim;
    }

    // NB: this creates new AbstractContentViewModel instances for video overlays as necessary.
    public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, Overlay overlay) {
        // Look-up and insert happen under one lock, so two threads asking for the same video
        // overlay get the same model rather than two; keys rely on Overlay's equals and hashCode.
        synchronized (_currentOverlays) {
            AbstractContentViewModel<?> model = _currentOverlays.get(overlay);
            if (model == null) {
                // Only VideoOverlay instances get a model created; since nothing else is ever put
                // in the map, any other overlay type yields null.
                if(overlay instanceof VideoOverlay) {
                    // The new model takes the dynamic content from contentContext and the
                    // collection element from the passed collectionContext.
                    model = new VideoOverlayViewModel((VideoOverlay) overlay, contentContext.getDynamicContent(), collectionContext.getCollectionElement());
                    _currentOverlays.put(overlay, model);
                }
                else {
                    return null;
                }
            }
            return model;
        }
    }

    public void onDestroy() {
        // Purges the collection's downloads first, then unregisters the manager from the
        // application manager, then shuts down scroll tracking.
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }

    /**
     * True when the drawer element is the very same object as this context's element (a reference
     * comparison), or when this context is the browse page wrapping the drawer element.
     */
    public boolean isTopLevelElement() {
        return _drawerCollectionElement == _collectionElement || isBrowsePageOfDrawerElement();
    }

    /**
     * Whether this context shows the top-level collection's browse page: a local collection whose
     * only page is the drawer element.
     */
    private boolean isBrowsePageOfDrawerElement() {
        final ContentElement<?> content = _collectionElement.getContentElement();
        // The instanceof test also guards the cast below; a non-sideloaded collection or a missing
        // drawer element is never treated as a browse page.
        if (!(content instanceof Collection) || !content.isSideloaded() || _drawerCollectionElement == null) {
            return false;
        }
        final ISignalingPagedChunk chunk = ((Collection) content).getLeadingChunk();
        // Requires exactly one viewable element in the leading chunk, and its id must equal the
        // drawer element's id; a null chunk, or a chunk holding two elements, gives false.
        return chunk != null && chunk.currentViewableSize() == 1
                && chunk.getViewableElement(0).getId() == _drawerCollectionElement.getId();
    }
}
