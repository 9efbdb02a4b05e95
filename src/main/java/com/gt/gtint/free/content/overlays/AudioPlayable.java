/*
 * Wraps one audio overlay's file in a MediaPlayer that is created on first use, and serves both as
 * playable content and as its own play delegate. play() builds and prepares the player once,
 * resumes from the saved position and reports PLAYING. pause() and release() save the position so
 * a later play() continues where the sound stopped, and reset() rewinds to zero. Every state
 * change goes through setPlayState, which tells the single listener after leaving the lock. The
 * public methods and the completion callback all synchronize on the instance.
 */
package com.gt.gtint.free.content.overlays;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.content.IPlayableContent;
import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;

/**
 * The audio of an audio overlay, played with a MediaPlayer on the overlay's file. It can keep
 * playing in the background through the MediaPlaybackManager.
 */
public class AudioPlayable implements IPlayableContent, IPlayable {
    private final AudioOverlay _overlay;
    private final File _file;
    private final String _title;
    private final String _subtext;
    private MediaPlayer _player = null;
    /**
     * Starts STOPPED and is changed only by setPlayState; it becomes PLAYING only after start()
     * has returned.
     */
    private PlayState _playState = PlayState.STOPPED;
    private OnPlayStateChangedListener _listener = null;
    /**
     * Milliseconds to resume from; saved by pause() and by release() while playing, and cleared by
     * completion and reset().
     */
    private int _position = 0;
    /**
     * Cached duration in milliseconds; a value of zero or less makes getDuration read the metadata
     * again.
     */
    private long _duration = 0;

    /**
     * @param file    the audio file of the overlay
     * @param title   shown in the notification and on the lock screen
     * @param subtext shown under the title
     */
    public AudioPlayable(AudioOverlay overlay, File file, String title, String subtext) {
        _overlay = overlay;
        _file = file;
        _title = title;
        _subtext = subtext;
    }

    @Override
    public IPlayable getPlayDelegate() {
        // The same object is the content and its playback delegate, so callers of either interface
        // share one player and one state.
        return this;
    }

    public AudioOverlay getAudioOverlay() {
        return _overlay;
    }

    public String getDisplayTitle() {
        return _title;
    }

    public String getDisplaySubtext() {
        return _subtext;
    }

    /**
     * Milliseconds; read from the file's metadata until the player has been prepared. 0 when
     * unknown.
     */
    public synchronized long getDuration() {
        // Skips the read when a duration is already cached or the file is missing; a missing file
        // leaves the result 0.
        if (_duration <= 0 && _file != null && _file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(_file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    // The metadata value is a decimal string of milliseconds, e.g. "183000"
                    // becomes 183000; a non-numeric value throws NumberFormatException, which the
                    // RuntimeException handler logs.
                    _duration = Long.parseLong(duration);
                }
            } catch (RuntimeException e) {
                DpsLog.w(DpsLogCategory.AUDIO, "Cannot read the duration of %s", _file);
            } finally {
                try {
                    // The retriever is released on every path, and a failure while releasing is
                    // ignored so it cannot discard a duration already read.
                    retriever.release();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        return _duration;
    }

    @Override
    public synchronized void play() {
        // A repeated play() while playing does nothing, so it never restarts or re-seeks the
        // track.
        if (_playState == PlayState.PLAYING) {
            return;
        }
        try {
            // After release() the player is null again, so the next play() prepares a fresh one
            // from the file.
            if (_player == null) {
                _player = new MediaPlayer();
                _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                _player.setDataSource(_file.getAbsolutePath());
                _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The position reset takes the instance lock like the public methods,
                        // since completion is reported by the player.
                        synchronized (AudioPlayable.this) {
                            _position = 0;
                        }
                        setPlayState(PlayState.STOPPED);
                    }
                });
                // prepare() blocks the calling thread until the file is ready; the player's
                // duration then replaces any value read from metadata.
                _player.prepare();
                _duration = _player.getDuration();
            }
            // Resumes a paused or released track, e.g. a saved position of 42000 seeks 42 s in
            // before starting; 0 starts from the beginning.
            if (_position > 0) {
                _player.seekTo(_position);
            }
            _player.start();
            setPlayState(PlayState.PLAYING);
        } catch (IOException | RuntimeException e) {
            DpsLog.e(DpsLogCategory.AUDIO, e, "Cannot play audio overlay %s (%s)", _overlay.id, _file);
            // Any failure while creating, preparing or starting discards the player so the next
            // play() starts over; the play state is left as it was.
            release();
        }
    }

    @Override
    public synchronized void pause() {
        if (_player != null && _playState == PlayState.PLAYING) {
            _player.pause();
            // The position is read after pausing so the saved value matches where the sound
            // stopped.
            _position = _player.getCurrentPosition();
            setPlayState(PlayState.PAUSED);
        }
    }

    @Override
    public synchronized void reset() {
        _position = 0;
        if (_player != null) {
            if (_player.isPlaying()) {
                _player.pause();
            }
            // The player stays prepared and is only rewound, so a later play() skips preparation.
            _player.seekTo(0);
        }
        setPlayState(PlayState.STOPPED);
    }

    @Override
    public synchronized void release() {
        if (_player != null) {
            if (_playState == PlayState.PLAYING) {
                // Saving the position before releasing lets a later play() rebuild the player and
                // resume at the same spot.
                _position = _player.getCurrentPosition();
            }
            _player.release();
            _player = null;
        }
        // Releasing while playing is reported as a pause, not a stop, which matches the position
        // kept for resuming; other states are left unchanged.
        if (_playState == PlayState.PLAYING) {
            setPlayState(PlayState.PAUSED);
        }
    }

    @Override
    public synchronized PlayState getPlayState() {
        return _playState;
    }

    @Override
    public synchronized void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        _listener = listener;
    }

    private void setPlayState(PlayState playState) {
        OnPlayStateChangedListener listener;
        synchronized (this) {
            // A transition to the current state is dropped, so the listener hears only real
            // changes.
            if (_playState == playState) {
                return;
            }
            _playState = playState;
            listener = _listener;
        }
        // The listener runs outside the lock, so a listener that calls back into this object from
        // another thread does not wait on a lock held here.
        if (listener != null) {
            listener.onPlayStateChange(this, playState);
        }
    }
}
