/*
 * Card view that shows a dynamic banner's HTML inside a web view and sizes itself from a distilled
 * card template. setCard() swaps the banner, registers this view as a purge blocker for it, drops
 * any current web view, and releases the blockers held for the previous banner and its shared
 * resources. When the view is attached to a window it shows the banner if it is already installed;
 * otherwise it requests a download operation whose completion handler retries on the UI thread.
 * Detaching cancels that request. Measuring and layout use the template only once it is
 * initialized; before that, the view waits for the template's distillation signal and asks for a
 * new layout.
 */
package com.gt.gtint.free.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.OperationTaskType;
import com.gt.gtint.free.operation.download.DynamicBannerDownloadOperationCreator;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.ViewUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.webview.DpsAbstractWebView;

import java.util.List;

import javax.inject.Inject;

/**
 * Also implements HasOnGestureListener so the gesture system can query this card; the listener is
 * a default SimpleOnGestureListener.
 */
public class HtmlCardView extends CardView implements HasOnGestureListener {

    @Inject ViewUtils _viewUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject OperationManager _operationManager;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject PurgeManager _purgeManager;

    private DpsAbstractWebView _webView;
    private boolean _isOnFocus = false;
    private BrowseView _browseView = null;
    private DynamicBanner _dynamicBanner = null;
    private CollectionElement _collectionElement = null;
    private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;
    /**
     * Shared resources from the last successful show. setCard() unregisters each of them as a
     * purge blocker when the banner changes, and addWebView() passes them into the content
     * context.
     */
    private List<SharedResource> _sharedResources = null;


    private OnGestureListener _gestureListener;

    public HtmlCardView(BrowseView browseView) {
        super(browseView.getContext());

        _browseView = browseView;

        // Injection has to come before anything below, because setCard() and the attach and show
        // paths all use the injected managers and utilities.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // updateTemplateProperties() casts getLayoutParams() to RecyclerView.LayoutParams, so the
        // params start out as that type.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        _gestureListener = new OnGestureListener.SimpleOnGestureListener();
    }

    /**
     * Runs once per distillation signal. The requestLayout() is posted rather than called
     * directly, so it runs later on the view's message queue and not inside the signal dispatch.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is never called, so the web view is the only child that gets positioned.
        // If the template is not initialized yet, nothing is laid out.
        if (_distilledTemplate.initialized && _webView != null) {
            // Place the web view at the bounds of the template's metadata group

            _webView.getView().layout(_distilledTemplate.metadataGroup.left,
                    _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right,
                    _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Template properties are applied again on every measure, because the template may have
        // become initialized after setDistilledTemplate() last ran.
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();
            if (_webView != null) {
                // The web view is laid out at the metadata group's bounds, so it is measured to that size.
                _webView.getView().measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            }
            // measure exactly to the size of the distilled template
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
        } else {
            // we will need to be re-measured after our distilled template
            // is updated. Listen for the next distill complete call
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            // Until the template is ready, the card falls back to the specs its parent supplied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // Compares references, so setting the same template instance again does not reapply its
        // margins or background.
        if(distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;
            updateTemplateProperties();
        }
    }

    private void updateTemplateProperties() {
        // An uninitialized template changes nothing here; onMeasure() applies the properties once
        // initialization is done.
        if (_distilledTemplate.initialized) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            // The params object is set again so that the new margins take effect in the next
            // layout pass.
            setLayoutParams(lp);
            setBackgroundColor(_distilledTemplate.backgroundColor);
        }
    }

    @Override
    public void setCard(Card card) {
        // The old banner is captured before super.setCard(), so that its purge blockers can be
        // released below.
        DynamicBanner previousDynamicBanner = _dynamicBanner;

        super.setCard(card);

        if (null != card) {
            // Assumes the card's content element is a DynamicBanner; any other type throws
            // ClassCastException.
            _dynamicBanner = (DynamicBanner)card.getContentElement();
            _collectionElement = card.getCollectionElement();

            _purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
        } else {
            _dynamicBanner = null;
            _collectionElement = null;
        }

        // The web view is detached on every setCard(), even when the card is the same. The
        // instance stays in the BrowseView cache keyed by card, so addWebView() can reuse it.
        if (null != _webView) {
            removeAllViews();
            _webView = null;
        }

        // Blockers are released only when the banner actually changed. The _sharedResources list
        // is left as it is and gets replaced on the next successful show.
        if (null != previousDynamicBanner && previousDynamicBanner != _dynamicBanner) {
            _purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);
            if (null != _sharedResources) {
                for (SharedResource sharedResource : _sharedResources) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
                }
            }
        }
    }

    public void setOnFocus(boolean isOnFocus) {
        // Lifecycle callbacks fire only when focus really changes and a web view exists. The flag
        // is stored either way, so addWebView() can call onInView() later.
        if (_isOnFocus != isOnFocus) {
            if (_webView != null) {
                if (isOnFocus) {
                    _webView.getLifecycleDelegate().onInView();
                } else  {
                    _webView.getLifecycleDelegate().onExitInView();
                }
            }
        }
        _isOnFocus = isOnFocus;
    }

    /**
     * Reuses the web view cached for the current card when one exists; otherwise it builds a new
     * HtmlCardWebView and caches it. The new view is built from _sharedResources, so
     * showDynamicBannerIfInstalled() must set that list before calling here.
     */
    private void addWebView() {
        Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);

        _webView = _browseView.getCachedWebview(_card);

        if (_webView == null) {
            DynamicContentContext contentContext = new DynamicContentContext(_collectionElement,
                    (DynamicContent) _card.getContentElement(), _sharedResources);
            _webView = new HtmlCardWebView(_collectionContext, contentContext, uri);
            _browseView.addCachedWebview(_card, (HtmlCardWebView) _webView);
        } else {
            // The cached web view may still be attached to a previous card view.
            ViewParent parent = _webView.getView().getParent();
            if (parent instanceof HtmlCardView) {
                // Detach it from that card before adding it here.
                ((HtmlCardView) parent).removeAllViews();
            }
        }
        View view = _webView.getView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        _viewUtils.addView(this, view);
        // Content is loaded every time the view is added, for a cached web view as well as a new
        // one.
        _webView.loadContent();
        if (_isOnFocus) {
            // The card may have gained focus before the web view existed
            _webView.getLifecycleDelegate().onInView();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A card must be set before attach: if the banner is not installed, _collectionElement is
        // dereferenced here.
        if (!showDynamicBannerIfInstalled()) {
            _dynamicBannerOperationCreator =  new DynamicBannerDownloadOperationCreator(_collectionElement.getCollection(),
                    _collectionElement, _dynamicBanner, new Signal.Handler<Operation>() {
                @Override
                public void onDispatch(Operation operation) {
                    // The operation callback may arrive off the UI thread, so the view work is
                    // moved onto it. onDownloadComplete() runs whether or not the retry actually
                    // shows the banner.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDynamicBannerIfInstalled();
                            onDownloadComplete();
                        }
                    });
                }
            }, _operationFactory);

            _operationManager.requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                    _dynamicBannerOperationCreator, _dynamicBannerOperationCreator, false);
        } else { // We already have this banner installed say so.
            // No download is needed; the completion hook is still called, so callers see the same
            // end state on both paths.
            onDownloadComplete();
        }
    }

    /**
     * Returns true when the banner is shown or was already showing. It returns false when there is
     * no card, when the view is not attached, or when the banner is not installed, not parsed, or
     * needs a manifest update. It also returns false when getInstalledSharedResources() returns
     * null.
     */
    private boolean showDynamicBannerIfInstalled() {
        boolean showed = false;
        if (_card != null) {
            DynamicBanner banner = (DynamicBanner)_card.getContentElement();

            // only show once the banner is installed, parsed and its manifest is current
            if ( _viewUtils.isAttachedToWindow(this)
                    && banner.isInstalled() && banner.isParsed()
                    && !_sharedResourceUtils.shouldUpdateManifestJson(banner)) {

                ManifestJsonDescriptor manifestJson = banner.getManifestJson();
                _sharedResources = _sharedResourceUtils.getInstalledSharedResources(
                        manifestJson, this, _networkUtils.isOnline(), _purgeManager);
                // A null list means the shared resources are not ready, so no web view is created.
                if (null != _sharedResources) {

                    if (_webView == null) {
                        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Showing dynamic banner: %s", _dynamicBanner.getName());
                        addWebView();
                    }

                    showed = true;
                }
            }
        }
        return showed;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending banner download for this card. The creator is cleared so the next
        // attach builds a new one.
        super.onDetachedFromWindow();

        _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                _dynamicBannerOperationCreator);
        _dynamicBannerOperationCreator = null;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
