/*
 * A play/pause button that draws the play image while the audio is not playing and the pause image
 * while it is, and toggles playback on a single tap. Playback goes through the background audio
 * service, so a view created again for the same overlay takes over the background playable instead
 * of creating a new one. The lifecycle delegate loads both images at the priority of the current
 * window state and releases them when the overlay leaves the window far behind, with the ready
 * state following those loads and releases. Memory is estimated from the images' declared sizes.
 */
package com.gt.gtint.free.content.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.OverlayTracker;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.IPlayableContent;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.MediaUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * A play/pause button for the audio of an audio overlay. The audio becomes the background audio,
 * so it keeps playing (with its notification) while the reader moves on.
 */
public class AudioOverlayView extends View implements IOverlayView, IPlayableContent, HasOnGestureListener {
    /**
     * Used by firstAsset in the constructor, so injection has to happen before the images are
     * created.
     */
    @Inject RendererFactory _rendererFactory;

    private final DynamicContentContext _contentContext;
    private final AudioOverlay _overlay;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final MediaPlaybackManager _mediaManager;
    private final AudioPlayable _playable;
    private final OverlayTracker _tracker;
    private final OverlayAssetBitmap _playImage;
    private final OverlayAssetBitmap _pauseImage;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _drawRect = new Rect();

    /**
     * Whichever image finishes first marks the overlay fully ready, even if the other is still
     * loading.
     */
    private final OverlayAssetBitmap.Listener _bitmapListener = new OverlayAssetBitmap.Listener() {
        @Override
        public void onBitmapLoaded(OverlayAssetBitmap bitmap) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            invalidate();
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Claiming the down event is what lets the following single tap reach this listener.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    togglePlayback();
                }
            });
            return true;
        }
    };

    public AudioOverlayView(CollectionContext context, DynamicContentContext contentContext, AudioOverlay overlay, BackgroundExecutor executor, ThreadUtils threadUtils,
                            MediaUtils mediaUtils, MediaPlaybackManager mediaManager, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(context.getActivity());
        // Must run before firstAsset, which needs the injected renderer factory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _mediaManager = mediaManager;
        Article article = (Article) contentContext.getDynamicContent();
        _tracker = new OverlayTracker(overlay, article, context.getCollectionElement());

        AudioPlayable background = mediaManager.getBackgroundAudioPlayable();
        // Matched by identity with this overlay, so the button reflects playback that is already
        // running.
        if (background != null && background.getAudioOverlay() == overlay) {
            // The same audio is still playing in the background: take it over.
            _playable = background;
        } else {
            // A missing source gives a null file rather than a path under the article root.
            File file = overlay.source == null ? null : new File(article.getRoot(), overlay.source);
            _playable = new AudioPlayable(overlay, file, article.getTitle(), context.getCollection() != null ? context.getCollection().getTitle() : null);
        }
        _playImage = firstAsset(overlay.playAssets);
        _pauseImage = firstAsset(overlay.pauseAssets);

        // Each move into the window reloads both images with that state as priority; release is
        // posted to the UI thread like the loads.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                load(LifecycleState.IN_VIEW);
            }

            @Override
            public void onNear(int prioritySize, WindowLocation location) {
                super.onNear(prioritySize, location);
                load(LifecycleState.NEAR);
            }

            @Override
            public void onFar(int prioritySize, WindowLocation location) {
                super.onFar(prioritySize, location);
                load(LifecycleState.FAR);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        releaseImages();
                    }
                });
            }
        };
        // With no images there is nothing to wait for, so the overlay is ready at once.
        if (_playImage == null && _pauseImage == null) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playable;
    }

    /**
     * Plays as background audio, or pauses.
     */
    public void togglePlayback() {
        // Pause goes through the service; play first makes this playable the background one, so a
        // later view for the same overlay finds and reuses it.
        if (_playable.getPlayState() == IPlayable.PlayState.PLAYING) {
            _mediaUtils.startBackgroundAudioService(_playable, "PAUSE_BACKGROUND_AUDIO");
            _tracker.trackStop();
        } else {
            _mediaManager.setBackgroundAudioPlayable(_playable);
            _mediaUtils.startBackgroundAudioService(_playable, "PLAY_BACKGROUND_AUDIO");
            _tracker.trackStart(false);
        }
        // Redraws at once, though the play state read in onDraw is whatever the playable reports
        // at that moment.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The play image is shown while the audio is not playing, the pause image while it is.
        OverlayAssetBitmap image = _playable.getPlayState() == IPlayable.PlayState.PLAYING ? _pauseImage : _playImage;
        if (image != null && image.isLoaded()) {
            Bitmap bitmap = image.getBitmap().getBitmap();
            // A recycled or missing bitmap is skipped, leaving the button blank until a reload.
            if (bitmap != null && !bitmap.isRecycled()) {
                _drawRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, null, _drawRect, _paint);
            }
        }
    }

    private OverlayAssetBitmap firstAsset(java.util.List<Asset> assets) {
        // Only the first asset of each list is used; a null or empty list, or a null first entry,
        // means no image.
        return assets == null || assets.isEmpty() || assets.get(0) == null ? null : new OverlayAssetBitmap(assets.get(0), _rendererFactory, _threadUtils);
    }

    private void load(final IContentLifecycle.LifecycleState state) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_playImage != null) {
                    _playImage.load(state, _bitmapListener);
                }
                if (_pauseImage != null) {
                    _pauseImage.load(state, _bitmapListener);
                }
            }
        });
    }

    private void releaseImages() {
        if (_playImage != null) {
            _playImage.release();
        }
        if (_pauseImage != null) {
            _pauseImage.release();
        }
        // Without images the overlay stays FULL, since it never had anything to lose.
        if (_playImage != null || _pauseImage != null) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Always reports the layer type as applied.
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Out of the window the images are released, so they count for nothing. Otherwise each
        // image counts 4 bytes per declared pixel: play and pause images of 100 by 100 give 80000.
        if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            return 0;
        }
        int estimate = 0;
        for (OverlayAssetBitmap image : new OverlayAssetBitmap[] { _playImage, _pauseImage }) {
            if (image != null && image.getAsset().size != null) {
                estimate += image.getAsset().size.width * image.getAsset().size.height * 4;
            }
        }
        return estimate;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
