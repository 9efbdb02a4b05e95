/*
 * Plays one video overlay inline, in a frame holding a CustomVideoView that fills it. The
 * lifecycle delegate drives loading: coming into view sets the video URI, which leads to
 * onPrepared, where the view seeks to the model's stored position, reports full readiness and
 * starts if the model says it is playing. Leaving view or moving far away stops playback and
 * clears the prepared flag. play, pause and reset keep the local play state, the shared view model
 * and the tracker calls in step, and the seek signal keeps this view's position aligned when
 * another view of the same model seeks. The _prepared flag gates every call that needs a loaded
 * video.
 */
package com.gt.gtint.free.content.overlays;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gt.gtint.free.analytics.VideoOverlayTracker;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.collectionview.model.AbstractContentViewModel;
import com.gt.gtint.free.collectionview.model.VideoOverlayViewModel;
import com.gt.gtint.free.content.IPlayableContent;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * An inline video player. A tap plays or pauses; the position and playing flag live in the view
 * model, shared with a fullscreen player, and playback is reported to the video tracker.
 */
public class VideoOverlayView extends FrameLayout implements IOverlayView, IPlayableContent, IPlayable, HasOnGestureListener {
    /**
     * Both are filled by the application graph injection in the constructor, so neither is usable
     * before that call.
     */
    @Inject MediaPlaybackManager _mediaManager;
    @Inject ThreadUtils _threadUtils;

    private final CollectionContext _context;
    private final DynamicContentContext _contentContext;
    private final VideoOverlayViewModel _viewModel;
    private final VideoOverlay _overlay;
    private final CustomVideoView _videoView;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Local state only; the model's playing flag is separate and can say playing while this view
     * is still STOPPED waiting for preparation.
     */
    private PlayState _playState = PlayState.STOPPED;
    private OnPlayStateChangedListener _listener = null;
    /**
     * True between onPrepared and stopVideo or release; while false, signalled seeks are ignored
     * and play only records the intent to play.
     */
    private boolean _prepared = false;

    /**
     * Follows seeks made by the other player of the same video.
     */
    private final Signal.Handler<CustomVideoView> _seekHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(CustomVideoView sender) {
            // The sender check skips seeks this view made itself, and while unprepared there is no
            // loaded video; onPrepared applies the stored seek time instead.
            if (sender != _videoView && _prepared) {
                _videoView.seekTo(_viewModel.getSeekTime());
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // The toggle is posted to the UI thread because it drives the video view and the play
            // state.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_playState == PlayState.PLAYING) {
                        pause();
                    } else {
                        play();
                    }
                }
            });
            return true;
        }
    };

    public VideoOverlayView(CollectionContext context, DynamicContentContext contentContext, VideoOverlayViewModel viewModel, SignalFactory signalFactory) {
        super(context.getActivity());
        // Injection comes first so the injected fields are set before any callback registered
        // below can use them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
        _contentContext = contentContext;
        _viewModel = viewModel;
        _overlay = viewModel.model;

        _videoView = new CustomVideoView(context.getActivity());
        _videoView.setViewModel(viewModel);
        addView(_videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                _prepared = true;
                // Restores the position kept in the view model, for example after a stop on
                // leaving the screen or a seek by another player.
                _videoView.seekTo(_viewModel.getSeekTime());
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                // This is where a play requested before preparation actually starts, since play
                // while unprepared only sets the model's playing flag and returns; the state check
                // avoids starting twice.
                if (_viewModel.isPlaying() && _playState != PlayState.PLAYING) {
                    play();
                }
            }
        });
        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The stop is tracked with the full duration, the model records that duration as
                // the finished position and is then reset, and the view returns to STOPPED so the
                // next tap goes through play again.
                getTracker().trackVideoStop(_videoView.getDuration());
                _viewModel.setFinishedSeekTime(_videoView.getDuration());
                _viewModel.reset();
                setPlayState(PlayState.STOPPED);
            }
        });
        // Removed only in onExitFar, so the handler stays attached while the view is merely
        // outside the visible area.
        _viewModel.getSeekTimeChangedSignal().add(_seekHandler);

        // Each override calls super first, so the base delegate's own handling runs before the
        // video is loaded, stopped or paused.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                prepareVideo();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                stopVideo();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                stopVideo();
                _viewModel.getSeekTimeChangedSignal().remove(_seekHandler);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                pause();
            }
        };
        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }
    }

    private VideoOverlayTracker getTracker() {
        return (VideoOverlayTracker) _viewModel.getTracker();
    }

    /**
     * Skipped when already prepared or when the overlay has no source. A source without a URI
     * scheme is taken as a path under the dynamic content's root folder, so videos/clip.mp4
     * becomes a file URI below that root, while a source with an http scheme is used as given.
     */
    private void prepareVideo() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!_prepared && _overlay.source != null) {
                    Uri uri = Uri.parse(_overlay.source);
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(_contentContext.getDynamicContent().getRoot(), _overlay.source));
                    }
                    _videoView.setVideoURI(uri);
                }
            }
        });
    }

    /**
     * Pauses first so the pause is tracked, then frees the player and sets readiness to NONE; the
     * next onInView prepares again and onPrepared seeks back to the model's position.
     */
    private void stopVideo() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pause();
                _videoView.stopPlayback();
                _prepared = false;
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        });
    }

    @Override
    public IPlayable getPlayDelegate() {
        return this;
    }

    @Override
    public void play() {
        if (!_prepared) {
            // Records the intent to play in the model, with this view as the source and
            // DispatchChange.NO; onPrepared reads the flag and starts playback.
            _viewModel.setPlaying(true, this, AbstractContentViewModel.DispatchChange.NO);
            prepareVideo();
            return;
        }
        // A stored position above zero means the video was played before: a seek time of 12000
        // tracks a resume at the current position, while 0 tracks a start with the duration.
        boolean resume = _viewModel.getSeekTime() > 0;
        // Registers this view with the playback manager as the focus content of the fragment
        // before starting.
        _mediaManager.setFocusContent(this, _context.getFragment());
        _videoView.start();
        if (resume) {
            getTracker().trackVideoResume(_videoView.getCurrentPosition());
        } else {
            getTracker().trackVideoStart(_videoView.getDuration(), _videoView.getCurrentPosition());
        }
        setPlayState(PlayState.PLAYING);
    }

    @Override
    public void pause() {
        // A no-op unless playing, so a paused or stopped view is never tracked as paused twice.
        if (_playState == PlayState.PLAYING) {
            _videoView.pause();
            getTracker().trackVideoPause(_videoView.getCurrentPosition());
            setPlayState(PlayState.PAUSED);
        }
    }

    @Override
    public void reset() {
        // Without a prepared player there is nothing to seek; the model and the play state are
        // reset either way.
        if (_prepared) {
            _videoView.pause();
            _videoView.seekTo(0);
        }
        _viewModel.reset();
        setPlayState(PlayState.STOPPED);
    }

    @Override
    public void release() {
        // Unlike stopVideo, this runs on the caller's thread and leaves the ready state as it was.
        if (_playState == PlayState.PLAYING) {
            pause();
        }
        _videoView.stopPlayback();
        _prepared = false;
    }

    @Override
    public PlayState getPlayState() {
        return _playState;
    }

    @Override
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        _listener = listener;
    }

    private void setPlayState(PlayState playState) {
        // Listeners hear only real transitions; setting the same state again does nothing.
        if (_playState != playState) {
            _playState = playState;
            if (_listener != null) {
                _listener.onPlayStateChange(this, playState);
            }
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
        // Applies the layer type with no paint and always reports success.
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Reports no memory cost for any lifecycle state.
        return 0;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
