/*
 * Turns article-model Overlay objects into IOverlayView instances, choosing a view class by the
 * overlay's runtime type and handing each view the injected helpers it needs. contentForOverlay is
 * the entry point. Image overlays may be stacked into a crossfade of thumbnail, content and PDF
 * viewport layers. Hyperlink overlays are rewritten into a ButtonOverlay with a click binding
 * before they take the button path. The fields are filled by field injection after construction,
 * so no method works before that has happened.
 */
package com.gt.gtint.free.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.HyperlinkOverlay;
import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.ImagePanOverlay;
import com.gt.gtint.free.articlemodel.ImageSequenceOverlay;
import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OpenLinkAction;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.articlemodel.ScrollableFrameOverlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.articlemodel.WebviewOverlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.collectionview.model.VideoOverlayViewModel;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.content.overlays.web.WebOverlayView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.MediaUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, so every overlay view it creates shares the same injected
 * helpers.
 */
@Singleton
public class OverlayFactory {
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    MediaUtils _mediaUtils;

    /**
     * Dispatch is an instanceof chain in which the first match wins. An overlay of an unlisted
     * type, or a null overlay, yields null, as do image overlays without an asset and hyperlinks
     * without bounds, so callers must handle a null view. scalingFactor reaches only the image,
     * scrollable-frame and image-pan views, and store reaches only the hyperlink, multi-state and
     * button views.
     */
    public IOverlayView contentForOverlay(CollectionContext context, DynamicContentContext tokenContext, Overlay overlay, float scalingFactor, IOverlayDataStore store) {
        IOverlayView overlayView = null;
        if (overlay instanceof ImageOverlay) {
            overlayView = contentForImageOverlay(context, tokenContext, (ImageOverlay) overlay, scalingFactor);
        } else if (overlay instanceof HyperlinkOverlay) {
            overlayView = contentForHyperlinkOverlay(context, tokenContext, (HyperlinkOverlay) overlay, store);
        } else if (overlay instanceof MultiStateOverlay) {
            // MultiStateOverlayView receives this factory along with its helpers. It also gets a
            // new PlaySlideshowTaskFactory per view rather than a shared one.
            overlayView = new MultiStateOverlayView(context, tokenContext, (MultiStateOverlay) overlay, store, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
        } else if (overlay instanceof ButtonOverlay) {
            overlayView = contentForButtonOverlay(context, tokenContext, (ButtonOverlay) overlay, store);
        } else if (overlay instanceof WebviewOverlay) {
            overlayView = new WebOverlayView(context, tokenContext, (WebviewOverlay) overlay, _signalFactory, _threadUtils);
        } else if (overlay instanceof VideoOverlay) {
            // The video view is not built from the VideoOverlay itself. Its view model comes from
            // context.getOverlay, and the cast requires that call to return a
            // VideoOverlayViewModel for video overlays.
            overlayView = new VideoOverlayView(context, tokenContext, (VideoOverlayViewModel) context.getOverlay(context, tokenContext, overlay), _signalFactory);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            overlayView = new ScrollableFrameOverlayView(context, tokenContext, (ScrollableFrameOverlay) overlay, scalingFactor, _signalFactory);
        } else if (overlay instanceof ImageSequenceOverlay) {
            overlayView = new ImageSequenceOverlayView(context, tokenContext, (ImageSequenceOverlay) overlay, _bitmapUtils);
        } else if (overlay instanceof ImagePanOverlay) {
            overlayView = new ImagePanOverlayView(context, tokenContext, (ImagePanOverlay) overlay, scalingFactor, _signalFactory);
        } else if (overlay instanceof AudioOverlay) {
            overlayView = new AudioOverlayView(context, tokenContext, (AudioOverlay) overlay, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }

        return overlayView;
    }

    /**
     * Builds up to three ImageOverlayView layers. For example, a raster asset with a thumbnail
     * gives a background layer and a content layer wrapped in a CrossfadeOverlayView, and a raster
     * asset without a thumbnail returns the bare content view. A PDF asset without a thumbnail
     * gives a content layer and a viewport layer, which are also wrapped.
     */
    private IOverlayView contentForImageOverlay(CollectionContext context, DynamicContentContext tokenContext, ImageOverlay overlay, float scalingFactor) {
        IOverlayView contentView;
        // A missing asset is logged with the overlay id and produces a null view instead of an
        // exception.
        if (overlay.asset == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", overlay.id);
            contentView = null;
        } else {
            ImageOverlayView backgroundView = null;
            // isPDF selects the renderer and decides whether a viewport layer exists. It also sets
            // the last ImageOverlayView argument to false for every layer of a PDF overlay.
            boolean isPDF = overlay.asset instanceof PdfAsset;
            if (overlay.thumbnail != null) {
                // The thumbnail layer loads under OVERLAY_BACKGROUND priority, which is kept apart
                // from the content layer's OVERLAY priority.
                backgroundView = new ImageOverlayView(context, tokenContext, overlay, overlay.thumbnail,
                        _rendererFactory.rendererForAsset(overlay.thumbnail),
                        LoadPriority.ContentType.OVERLAY_BACKGROUND, scalingFactor, _signalFactory, !isPDF);
            }
            // For PDFs the content and viewport layers share the same asset. The only renderer
            // difference between them is the second rendererForPdfAsset argument, false here and
            // true for the viewport.
            contentView = new ImageOverlayView(context, tokenContext, overlay, overlay.asset,
                    isPDF ? _rendererFactory.rendererForPdfAsset((PdfAsset) overlay.asset, false, null) : _rendererFactory.rendererForAsset(overlay.asset),
                    LoadPriority.ContentType.OVERLAY, scalingFactor, _signalFactory, !isPDF);
            ImageOverlayView viewportView = null;
            if (isPDF) {
                viewportView = new ImageOverlayView(context, tokenContext, overlay, overlay.asset,
                        _rendererFactory.rendererForPdfAsset((PdfAsset) overlay.asset, true, null),
                        LoadPriority.ContentType.OVERLAY_VIEWPORT, scalingFactor, _signalFactory, !isPDF);
            }

            // The crossfade wrapper is used only when a second layer exists; a lone content view
            // is returned as is.
            if (viewportView != null || backgroundView != null) {
                contentView = new CrossfadeOverlayView(context.getActivity(),
                        LoadPriority.ContentType.OVERLAY,
                        backgroundView,
                        contentView,
                        viewportView,
                        _signalFactory,
                        tokenContext,
                        overlay,
                        -1);
            }
            // The description is set after wrapping, so it lands on the outermost view, which is
            // the crossfade container when one was built.
            if (overlay.contentDescriptionForAutomation != null) {
                contentView.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }

        return contentView;
    }

    /**
     * Null bounds return null, because the state assets below need the width and height from
     * bounds. The synthetic button keeps the hyperlink's id and bounds. It gets a CLICK binding
     * that opens overlay.uri with the confirmation and open-in-application flags copied over.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext context, DynamicContentContext tokenContext, HyperlinkOverlay overlay, IOverlayDataStore store) {
        if (overlay.bounds == null) {
            return null;
        }
        ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
        buttonOverlay.bounds = overlay.bounds;
        // The uri string serves as the description only when a uri exists and no explicit
        // description was given. Otherwise the explicit description is used, and it stays null
        // when both are null.
        if (overlay.uri != null && overlay.contentDescriptionForAutomation == null) {
            buttonOverlay.contentDescriptionForAutomation = overlay.uri.toString();
        } else {
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;
        }
        OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        OpenLinkAction action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
        binding.action = action;
        buttonOverlay.bindings.add(binding);

        Asset upStateAsset;
        if (overlay.upStateAssetUri != null) {
            // Each state asset is sized to the bounds: bounds 200 wide and 50 high give
            // Dimension(200, 50). A missing URI leaves normalAsset or downAsset unset.
            upStateAsset = new RasterAsset(overlay.upStateAssetUri, overlay.upStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
            buttonOverlay.normalAsset = upStateAsset;
        }

        Asset downStateAsset;
        if (overlay.downStateAssetUri != null) {
            downStateAsset = new RasterAsset(overlay.downStateAssetUri, overlay.downStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
            buttonOverlay.downAsset = downStateAsset;
        }

        // From here the hyperlink follows exactly the same construction as an authored button
        // overlay.
        return contentForButtonOverlay(context, tokenContext, buttonOverlay, store);
    }

    private ButtonOverlayView contentForButtonOverlay(CollectionContext context, DynamicContentContext tokenContext, ButtonOverlay overlay, IOverlayDataStore store) {
        return new ButtonOverlayView(context, tokenContext, overlay, store, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    /**
     * Builds the view for one MultiStateOverlay state. It passes this factory, ArticleViewUtils
     * and the shared helpers, so StateView gets the same injected set as the other views.
     */
    StateView createStateView(CollectionContext context, DynamicContentContext tokenContext, MultiStateOverlay.State state,
                              float overlayScale, IOverlayDataStore store) {
        return new StateView(context, tokenContext, state, overlayScale, store, this, _articleViewUtils, _threadUtils, _signalFactory);
    }

    /**
     * The layout is resolved against the application context's package name, so callers need not
     * supply a Context.
     */
    RemoteViews getViewForAudioNotification() {
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.view_audio_notification);
    }

    /**
     * A fresh builder bound to the given context is returned on each call; nothing is cached here.
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        return new NotificationCompat.Builder(context);
    }
}
