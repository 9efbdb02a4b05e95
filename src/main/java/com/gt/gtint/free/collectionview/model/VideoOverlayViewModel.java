/*
 * Holds the shared playback state of one video overlay: seek time, playing flag and the seek time
 * at which playback finished. It also owns an analytics tracker built from the overlay and its
 * article. Seek time and playing flag are read and written under the inherited read/write lock.
 * Each setter releases the lock before it optionally dispatches a change signal, so listeners run
 * outside the lock and can read the new value through the getters.
 */
package com.gt.gtint.free.collectionview.model;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.OverlayTracker;
import com.gt.gtint.free.analytics.VideoOverlayTracker;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.content.overlays.CustomVideoView;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.SignalFactory;

public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
    private int _seekTime = 0;
    private boolean _isPlaying = false;
    /**
     * Stays -1 until setFinishedSeekTime stores a value. It is read and written without the lock.
     */
    private int _finishedPlayingSeekTime = -1;

    /**
     * Field initializers run after the super constructor returns, and that constructor has already
     * injected _signalFactory, so it is non-null here.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal
            = _signalFactory.createSignal();
    private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal
            = _signalFactory.createSignal();

    private VideoOverlayTracker _tracker;

    public VideoOverlayViewModel(VideoOverlay model, DynamicContent dynamicContent,
            CollectionElement containingCollectionElement) {
        super(model, dynamicContent);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // dynamicContent must be an Article, or this cast throws ClassCastException.
        _tracker = new VideoOverlayTracker(model,
                (Article) dynamicContent, containingCollectionElement);
    }

    public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
        return _seekTimeChangedSignal;
    }

    /**
     * Listeners receive only the sender, not the new value, so they read it through getSeekTime.
     * DispatchChange.NO stores the value without notifying anyone.
     */
    public void setSeekTime(int seekTime, CustomVideoView sender, DispatchChange dispatchChange) {
        _writeLock.lock();
        try {
            _seekTime = seekTime;
        } finally {
            _writeLock.unlock();
        }

        if(dispatchChange == DispatchChange.YES) {
            _seekTimeChangedSignal.dispatch(sender);
        }
    }

    public int getSeekTime() {
        _readLock.lock();
        try {
            return _seekTime;
        } finally {
            _readLock.unlock();
        }
    }

    public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
        return _isPlayingChangedSignal;
    }

    public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
        _writeLock.lock();
        try {
            _isPlaying = isPlaying;
        } finally {
            _writeLock.unlock();
        }

        if(dispatchChange == DispatchChange.YES) {
            _isPlayingChangedSignal.dispatch(sender);
        }
    }

    public boolean isPlaying() {
        _readLock.lock();
        try {
            return _isPlaying;
        } finally {
            _readLock.unlock();
        }
    }

    public void setFinishedSeekTime(int finishedSeekTime) {
        _finishedPlayingSeekTime = finishedSeekTime;
    }

    public int getFinishedSeekTime() {
        return _finishedPlayingSeekTime;
    }

    /**
     * Clears playing and seek time together under one write lock. It leaves the finished seek time
     * unchanged and dispatches no signal.
     */
    public void reset() {
        _writeLock.lock();
        try {
            _isPlaying = false;
            _seekTime = 0;
        } finally {
            _writeLock.unlock();
        }
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }
}
