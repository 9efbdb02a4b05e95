/*
 * Carries out background-audio actions on a playable's play delegate, then rebuilds or cancels one
 * fixed-id notification from the play state the delegate reports afterwards. Media-button routing
 * is set up by registerRemoteControlClient and undone by unregisterRemoteControlClient. The
 * receiver passed to registration is remembered in _registeredReceiver, which both methods and
 * unregisterNoisyReceiver read and clear under the instance lock. Unregistering rebuilds the
 * media-button component from that remembered receiver, so it undoes only the latest registration.
 */
package com.gt.gtint.free.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.content.overlays.AudioPlayable;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Background audio: carries out the play/pause/toggle/stop actions on the background playable, keeps its ongoing
 * notification up to date, and routes lock-screen and headset media buttons (and "audio becoming noisy") to the
 * playback manager.
 */
@Singleton
public class MediaUtils
{
	/**
	 * Action strings matched with equals in startBackgroundAudioService;
	 * ACTION_UPDATE_NOTIFICATION changes no playback state but still refreshes the notification.
	 */
	static final String ACTION_PLAY = "PLAY_BACKGROUND_AUDIO";
	static final String ACTION_PAUSE = "PAUSE_BACKGROUND_AUDIO";
	static final String ACTION_TOGGLE = "TOGGLE_BACKGROUND_AUDIO";
	static final String ACTION_STOP = "STOP_BACKGROUND_AUDIO";
	static final String ACTION_UPDATE_NOTIFICATION = "UPDATE_BACKGROUND_AUDIO_NOTIFICATION";

	private static final String NOTIFICATION_CHANNEL_ID = "background_audio";
	/**
	 * String.hashCode is fixed by the Java specification, so this id is the same on every run and
	 * notify and cancel always address the same notification.
	 */
	private static final int NOTIFICATION_ID = "background_audio".hashCode();

	private final Context _context;
	private final AudioManager _audioManager;
	/**
	 * The receiver now registered for "audio becoming noisy", or null when none; read and written
	 * only under the instance lock.
	 */
	private BroadcastReceiver _registeredReceiver = null;

	@Inject
	public MediaUtils(final Context context)
	{
		_context = context;
		_audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Carries out one of the background-audio actions on the playable; after each one the notification shows the new
	 * state (and goes away once stopped).
	 */
	public void startBackgroundAudioService(final AudioPlayable playable, final String action)
	{
		// A null playable or action does nothing, and the notification is left as it was.
		if (playable == null || action == null)
		{
			return;
		}

		final IPlayable player = playable.getPlayDelegate();
		if (ACTION_PLAY.equals(action))
		{
			player.play();
		}
		else if (ACTION_PAUSE.equals(action))
		{
			player.pause();
		}
		else if (ACTION_TOGGLE.equals(action))
		{
			// Any state other than PLAYING, paused or stopped alike, leads to play.
			if (player.getPlayState() == IPlayable.PlayState.PLAYING)
			{
				player.pause();
			}
			else
			{
				player.play();
			}
		}
		else if (ACTION_STOP.equals(action))
		{
			// Pausing before the reset; the state read afterwards decides the notification, and a
			// STOPPED state removes it.
			player.pause();
			player.reset();
		}
		else if (!ACTION_UPDATE_NOTIFICATION.equals(action))
		{
			// Unknown actions return before the notification update, so they leave the
			// notification untouched.
			DpsLog.w(DpsLogCategory.AUDIO, "Unknown background audio action %s", action);
			return;
		}

		// The state is read back from the delegate rather than assumed from the action, so the
		// notification shows what the player actually reports.
		updateNotification(playable, player.getPlayState());
	}

	/**
	 * Registers the receiver for media buttons (as the media-button component and through a remote control client)
	 * and for "audio becoming noisy". Registering again replaces the earlier registration.
	 */
	public RemoteControlClient registerRemoteControlClient(final BroadcastReceiver receiver)
	{
		// The component names the receiver's class; unregisterRemoteControlClient rebuilds the
		// same component from the remembered receiver's class.
		final ComponentName component = new ComponentName(_context, receiver.getClass());
		_audioManager.registerMediaButtonEventReceiver(component);

		final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(component);
		// Request code 0 with an equal intent lets the system reuse a matching PendingIntent; an
		// explicit mutability flag is required when targeting Android 12 and later.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
		final RemoteControlClient remoteControlClient = new RemoteControlClient(pendingIntent);
		// These flags set which transport buttons the remote control client offers: play, pause,
		// play/pause and stop.
		remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
		_audioManager.registerRemoteControlClient(remoteControlClient);

		synchronized (this)
		{
			// Registering the same receiver again skips this block, so it is never registered
			// twice for the noisy broadcast; a different one first has the old one unregistered.
			if (_registeredReceiver != receiver)
			{
				unregisterNoisyReceiver();
				final IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				// The flag overload exists from Android 13; RECEIVER_NOT_EXPORTED keeps broadcasts
				// from other apps away from the receiver.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					_context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				}
				else
				{
					_context.registerReceiver(receiver, filter);
				}
				_registeredReceiver = receiver;
			}
		}
		// The caller keeps this client to pass to unregisterRemoteControlClient later.
		return remoteControlClient;
	}

	/**
	 * Undoes registerRemoteControlClient, and removes the background-audio notification.
	 */
	public void unregisterRemoteControlClient(final RemoteControlClient remoteControlClient)
	{
		// The client is removed even when no receiver is remembered.
		_audioManager.unregisterRemoteControlClient(remoteControlClient);
		synchronized (this)
		{
			// With no registration, or one already undone, the media-button component is left
			// alone.
			if (_registeredReceiver != null)
			{
				// Must run before unregisterNoisyReceiver, which clears _registeredReceiver.
				_audioManager.unregisterMediaButtonEventReceiver(new ComponentName(_context, _registeredReceiver.getClass()));
			}
			unregisterNoisyReceiver();
		}
		// The notification is removed whatever the playback state.
		getNotificationManager().cancel(NOTIFICATION_ID);
	}

	/**
	 * Callers hold the instance lock; unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered, which is swallowed, and the field is cleared either way.
	 */
	private void unregisterNoisyReceiver()
	{
		if (_registeredReceiver != null)
		{
			try
			{
				_context.unregisterReceiver(_registeredReceiver);
			}
			catch (IllegalArgumentException e)
			{
				// It was not registered (any more).
			}
			_registeredReceiver = null;
		}
	}

	private void updateNotification(final AudioPlayable playable, final IPlayable.PlayState playState)
	{
		final NotificationManager notificationManager = getNotificationManager();
		// STOPPED removes the notification; every other state posts or replaces it.
		if (playState == IPlayable.PlayState.STOPPED)
		{
			notificationManager.cancel(NOTIFICATION_ID);
			return;
		}

		// Channels exist from Android O; the channel is created on first use and found on later
		// calls. Low importance means no sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
		}

		final boolean isPlaying = playState == IPlayable.PlayState.PLAYING;
		// Playing shows the play icon and makes the notification ongoing, so only a paused one can
		// be swiped away; setOnlyAlertOnce keeps the repeated updates from alerting again.
		final Notification notification = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(isPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(playable.getDisplayTitle())
				.setContentText(playable.getDisplaySubtext())
				.setOngoing(isPlaying)
				.setOnlyAlertOnce(true)
				.build();
		// Posting with the same id replaces the earlier notification instead of adding one.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private NotificationManager getNotificationManager()
	{
		return (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
