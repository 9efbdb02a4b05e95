/*
 * Tracks one foreground playable content and one background audio track, and starting one stops
 * the other. The background track lives in a static field shared by every instance. The foreground
 * content is tied to a CollectionFragment whose stopped signal pauses and releases it. Changes to
 * the background track are mirrored to a RemoteControlClient and, through MediaUtils, to a
 * background audio service driven by action strings. As a broadcast receiver, it pauses audio when
 * output becomes noisy and forwards media button releases to that service.
 */
package com.gt.gtint.free.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.collectionview.model.VideoOverlayViewModel;
import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.content.overlays.AudioPlayable;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {

    // A global that keeps track of the background audio
    private static AudioPlayable _backgroundAudioPlayable = null;

    @Inject
    MediaUtils _mediaUtils;

    /**
     * Only this field's accessors are synchronized; the other fields are read and written without
     * locking.
     */
    private VideoOverlayViewModel _fullscreenVideoOverlay = null;
    private IPlayableContent _foregroundPlayable = null;
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;
    private CollectionFragment _fragment = null;

    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(IPlayableContent playable, IPlayable.PlayState playState) {
            // Reports from any playable other than the current background track are ignored. The
            // service is restarted with an update action to refresh its notification, and the
            // remote client is set to playing for PLAYING and to paused for every other state.
            if (_backgroundAudioPlayable == playable) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");

                if (_backgroundAudioRemoteControlClient != null) {
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {

        @Override
        public void onDispatch(Void arg) {

            // Skipped while the activity is changing configurations, for example on rotation, or
            // when the fragment has no activity, so playback continues in those cases.
            if (_fragment.getActivity() != null &&
                !_fragment.getActivity().isChangingConfigurations() &&
                _foregroundPlayable != null) {
                _foregroundPlayable.getPlayDelegate().pause();
                _foregroundPlayable.getPlayDelegate().release();

                // The reference is kept unless the activity is finishing, so a stopped fragment
                // whose activity is not finishing still reports this content from getFocusContent.
                if (_fragment.getActivity().isFinishing()) {
                    _foregroundPlayable = null;
                }
            }
        }
    };

    @Inject
    public MediaPlaybackManager() {
        // Injects itself only when the application object exists; otherwise _mediaUtils stays null
        // until something else injects it.
        Context context = MainApplication.getApplication();
        if (context != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    synchronized public void setFullscreenVideoOverlay(VideoOverlayViewModel overlay) {
        _fullscreenVideoOverlay = overlay;
    }

    synchronized public VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    /**
     * Nothing happens when the same content is passed again, including the fragment swap below.
     * Passing null stops the foreground content but leaves background audio untouched, because
     * stopPlayables gets stopBackground false.
     */
    public void setFocusContent(IPlayableContent content, CollectionFragment fragment) {
        if (_foregroundPlayable != content) {
            stopPlayables(content != null, true); // Always stop foreground audio.

            _foregroundPlayable = content;


            // Moves the stopped-signal handler to the new fragment, so at most one fragment at a
            // time can pause the foreground content.
            if (_fragment != fragment) {
                if (_fragment != null) {
                    _fragment.getStoppedSignal().remove(_fragmentPausedHandler);
                }
                _fragment = fragment;
                if (_fragment != null) {
                    _fragment.getStoppedSignal().add(_fragmentPausedHandler);
                }
            }
        }
    }

    public void setBackgroundAudioPlayable(AudioPlayable audio) {
        if (_backgroundAudioPlayable != audio) {
            // Stops the previous background track, and stops the foreground content only when a
            // new track is given; setting null leaves foreground playback alone.
            stopPlayables(true, audio != null);

            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = audio;

            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Fired once by hand so the notification and the remote client reflect the new
                // track's current state without waiting for a change.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Runs even when the same track is passed again, so each call re-registers the remote
        // control client, rewrites its metadata and sets it to playing.
        if (_backgroundAudioPlayable != null) {
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            String subtext = _backgroundAudioPlayable.getDisplaySubtext();
            RemoteControlClient.MetadataEditor editor = _backgroundAudioRemoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                    .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, subtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, subtext)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, subtext)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration());

            editor.apply();

            _backgroundAudioRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        } else if (_backgroundAudioRemoteControlClient != null) {
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }


    /**
     * Both flags apply independently, and release follows pause each time. Only the foreground
     * reference is cleared here, so callers must replace _backgroundAudioPlayable themselves.
     */
    private void stopPlayables(boolean stopBackground, boolean stopForeground) {
        if (_backgroundAudioPlayable != null && stopBackground) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }
        if (_foregroundPlayable != null && stopForeground) {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    public void onFocusEntityChanged() {
        if (_foregroundPlayable != null) {
            // Calls reset rather than pause before release and then drops the reference;
            // background audio is untouched.
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read for every intent but dereferenced only in the media button branch.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Foreground content is paused only when it is audio, while any background track is
            // paused regardless.
            if (_foregroundPlayable instanceof AudioPlayable) {
                IPlayable playable = _foregroundPlayable.getPlayDelegate();
                AudioOverlay overlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", overlay.id);
                playable.pause();
            }

            if (_backgroundAudioPlayable != null) {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && _backgroundAudioPlayable != null) {
            // Only the key release is handled, so one press produces one service action rather
            // than two.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                String byAction = null;

                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        byAction = "TOGGLE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        byAction = "PAUSE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        byAction = "PLAY_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        byAction = "STOP_BACKGROUND_AUDIO";
                        break;
                }


                // Key codes not listed above leave byAction null and are ignored.
                if (byAction != null) {
                    _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, byAction);
                }
            }
        }
    }
}
