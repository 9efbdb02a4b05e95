/*
 * Receives GCM push messages and shows a system notification for each one, but only when the
 * shared PushService reports that the user has opted in. The notification text comes from the
 * bundle's "message" key. Tapping the notification opens CollectionActivity with the whole
 * received bundle as extras, tagged with INTENT_SOURCE set to PUSH. The PushService field is
 * filled from the application graph in the constructor, so it is ready before any message arrives.
 */
package com.gt.gtint.free.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class DpsGcmListenerService extends GcmListenerService {

    /**
     * Extra key and value that sendNotification adds to the message bundle, so the launched
     * activity can tell it was opened from a push.
     */
    public static String INTENT_SOURCE = "dpsIntentSource";
    public static String PUSH = "push";

    @Inject PushService _pushService;

    public DpsGcmListenerService() {
        // The system creates this service itself, so injection happens here; onMessageReceived
        // depends on _pushService being set.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        final String message = data.getString("message");
        final String adbId = data.getString("adb_m_id", "NULL");

        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

        // The first call reads the stored opt-in preference, which can itself start or stop GCM
        // registration. Messages arriving while the user is opted out are only logged.
        if (_pushService.isUserOptedIn()) {
            sendNotification(message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(final String message, final Bundle data) {
        final Intent intent = new Intent(this, CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This mutates the received bundle before copying it, so every original key plus the
        // source marker reaches the activity.
        data.putString(INTENT_SOURCE, PUSH);
        intent.putExtras(data);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so a tapped notification
        // cannot relaunch the activity a second time.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_announcement_white)
                .setContentTitle(getString(R.string.homeScreenTitle))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 means each new notification replaces the one still showing instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
