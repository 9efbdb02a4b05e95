package com.gt.gtint.free.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;

/**
 * This class is responsible for handling registration tokens.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Every registered token is subscribed to each of these topics.
     */
    private final static String[] TOPICS = {"global"};
    @Inject SettingsService _settingsService;
    @Inject PushService _pushService;

    public RegistrationIntentService() {
        super("RegIntentService");

        // Injection happens in the constructor, so the application graph must already exist when
        // the system creates this service.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With push disabled nothing is done and no completion broadcast is sent, so PushService
        // stays marked as initialized.
        if(_settingsService.isPushEnabled()) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            try {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                final InstanceID instanceID = InstanceID.getInstance(this);
                final String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                DpsLog.i(DpsLogCategory.PUSH, "GCM Registration Token received");

                // A false result from registerAppWithRps is ignored, so a failed RPS call still
                // counts as sent.
                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);

                // Remember that the token has been sent to the server.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
            } catch (Exception e) {
                DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");
                // Any failure, including a topic subscription error, records the token as not sent
                // so PushService allows a retry.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }
            // Notify PushService that registration has finished.
            final Intent registrationComplete = new Intent("PushRegistrationComplete");
            // Sent on both success and failure; the receiver reads the stored flag to tell which.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Register the token with analytics and the RPS endpoint
     */
    private void sendRegistrationToServer(final String token) {
        _pushService.setGcmToken(token);
        _pushService.registerAppWithRps(token, getString(R.string.gcm_defaultSenderId));
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        final GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Topic names must carry the /topics/ prefix.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
