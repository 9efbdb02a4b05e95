/*
 * Reports an overlay's video playback to the analytics tracker as VideoStart, VideoPause,
 * VideoResume and VideoStop media events. It also guards the generic overlay start and stop so
 * each is forwarded at most once per start-stop cycle. trackVideoStart must run first: it builds
 * the media settings once and stores them in _mediaMetrics, and until then the other video calls
 * only log a warning. Every event sends the same shared map, with its progress entry overwritten
 * by the current playhead in whole seconds.
 */
package com.gt.gtint.free.analytics;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoOverlayTracker extends OverlayTracker {
    /**
     * Last video event sent; each track method reads it to drop repeats, e.g. a second pause while
     * already PAUSED sends nothing.
     */
    private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
    /**
     * Media data passed with every video event: videoName and mediaSettings are set once at the
     * first start, and progress is rewritten on each call.
     */
    protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<>();
    /**
     * True between an accepted trackStart and the next trackStop; compareAndSet flips it so
     * repeated or concurrent calls are forwarded only once.
     */
    private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);

    public VideoOverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        super(overlay, article, collectionElement);
        // Runs member injection on this tracker through the application's object graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void trackStart(boolean isAutoplay) {
        // Only the call that flips false to true reaches the superclass, so a second start before
        // a stop is dropped.
        if (_isOverlayStarted.compareAndSet(false, true)) {
            super.trackStart(isAutoplay);
        }
    }

    @Override
    public void trackStop() {
        // A stop without a prior start, or a repeated stop, fails the swap and is ignored.
        if (_isOverlayStarted.compareAndSet(true, false)) {
            super.trackStop();
        }
    }

    public void trackVideoStart(int videoLengthMillis, int playbackPositionMillis) {
        synchronized (_videoPlayState) {
            // Settings are built only on the very first start; a later start after STOPPED or
            // PAUSED reuses them.
            if (_videoPlayState == VideoPlayState.UNINITIALIZED) {
                initializeMediaSettings(videoLengthMillis);
            }

            // Any state but PLAYING sends VideoStart, so starting again after a stop or pause
            // reports a new start.
            if (_videoPlayState != VideoPlayState.PLAYING) {
                //playback position is rounded up to whole seconds
                _mediaMetrics.put("progress", Math.ceil(playbackPositionMillis / 1000.0));

                _tracker.trackMedia("VideoStart", _mediaMetrics);

                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }

    /**
     * Sends VideoStop from PLAYING or PAUSED; before any start it only logs a warning, since
     * mediaSettings is absent. A playhead of 1200 ms is reported as progress 2.0.
     */
    public void trackVideoStop(int playbackPositionMillis) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        } else {
            synchronized (_videoPlayState) {
                if (_videoPlayState != VideoPlayState.STOPPED) {
                    //playback position is rounded up to whole seconds
                    _mediaMetrics.put("progress", Math.ceil(playbackPositionMillis / 1000.0));

                    _tracker.trackMedia("VideoStop", _mediaMetrics);

                    _videoPlayState = VideoPlayState.STOPPED;
                }
            }
        }
    }

    /**
     * Indicates that the play state of the video has been changed to paused
     * @param playbackPositionMillis Where the playhead was when trackVideoPause was called
     */
    public void trackVideoPause(int playbackPositionMillis) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        } else {
            synchronized (_videoPlayState) {
                // A pause is accepted only while playing; a pause after a stop is ignored, so no
                // pause event follows the stop event.
                if (_videoPlayState != VideoPlayState.PAUSED && _videoPlayState != VideoPlayState.STOPPED) {
                    //playback position is rounded up to whole seconds
                    _mediaMetrics.put("progress", Math.ceil(playbackPositionMillis / 1000.0));

                    _tracker.trackMedia("VideoPause", _mediaMetrics);

                    _videoPlayState = VideoPlayState.PAUSED;
                }
            }
        }
    }

    /**
     * Indicates that the play state of the video has been changed to playing again
     * @param playbackPositionMillis Where the playhead was when trackVideoResume was called
     */
    public void trackVideoResume(int playbackPositionMillis) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
        } else {
            synchronized (_videoPlayState) {
                // Resume is sent from PAUSED and also from STOPPED, since only PLAYING is
                // excluded.
                if (_videoPlayState != VideoPlayState.PLAYING) {
                    //playback position is rounded up to whole seconds
                    _mediaMetrics.put("progress", Math.ceil(playbackPositionMillis / 1000.0));

                    _tracker.trackMedia("VideoResume", _mediaMetrics);

                    _videoPlayState = VideoPlayState.PLAYING;
                }
            }
        }
    }

    /**
     * Called from trackVideoStart only while UNINITIALIZED; the key check still refuses a second
     * build and warns instead.
     */
    private void initializeMediaSettings(final int videoLengthMillis) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            // The video is named by the id read from the overlay metrics, cast to String.
            String videoName = (String) _overlayMetrics.getData("id");

            // Length is passed in whole seconds rounded down, so 90500 ms becomes 90.0, unlike
            // progress, which rounds up.
            MediaSettings mediaSettings = Media.settingsWith(videoName, Math.floor(videoLengthMillis / 1000.0),
                    "Android Native Player", "Android Native Player Id");

            //milestones at 25, 50 and 75 percent of the video
            mediaSettings.milestones = "25,50,75";
            // Playback is reported in segments bounded by the milestones above.
            mediaSettings.segmentByMilestones = true;

            //offset in seconds from the end of the video at which it counts as complete
            mediaSettings.completeCloseOffsetThreshold = 2;

            _mediaMetrics.put("videoName", videoName);
            _mediaMetrics.put("mediaSettings", mediaSettings);
        } else {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has already been initialized. MediaSettings should only be initialized once");
        }
    }

    /**
     * UNINITIALIZED until the first start, then PLAYING, PAUSED or STOPPED according to the last
     * video event sent.
     */
    public enum VideoPlayState {
        UNINITIALIZED,
        PLAYING,
        PAUSED,
        STOPPED
    }
}
