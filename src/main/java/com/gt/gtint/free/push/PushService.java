/*
 * Application-wide singleton that owns the user's push opt-in state and drives GCM registration.
 * setUserPushOptIn decides the effective opt-in. Opting in starts RegistrationIntentService
 * through registerAppWithGcm, guarded by _isInitialized so only one registration runs at a time;
 * opting out stops that service and clears the token. RegistrationIntentService reports back
 * through a local "PushRegistrationComplete" broadcast plus the "pushTokenSentToServer"
 * preference. On success the network handler is removed; on failure _isInitialized is reset so the
 * next reconnect retries. The same service calls setGcmToken and registerAppWithRps, which posts
 * device details to the current publication's push endpoint.
 */
package com.gt.gtint.free.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PushService {

    @Inject
    SettingsService _settingsService;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject PreferencesService _preferencesService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    HttpUtils _httpUtils;

    /**
     * Guards registerReceiver so the local receiver is added at most once.
     */
    private boolean _isReceiverRegistered = false;
    /**
     * True from the moment a registration is started until it fails, the user opts out, or Play
     * Services proves unavailable.
     */
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);

    /**
     * Null until isPlayServicesAvailable first runs; after that it holds the cached answer.
     */
    AtomicBoolean _isPlayServiceAvailable = null;
    /**
     * Null until an opt-in decision has been made, which lets isUserOptedIn load it lazily.
     */
    private Boolean _isUserOptedIn = null;

    @Inject
    public PushService() {
        // Fills the injected fields before they are read just below; the settings are needed
        // immediately.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // In preview, or with push disabled, no receiver or network handler is attached, so
        // registration only starts through explicit opt-in calls.
        if(!_settingsService.isPreview() && _settingsService.isPushEnabled()) {
            registerReceiver();

            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    private void registerAppWithGcm() {
        // Only the caller that flips false to true starts the service; concurrent or repeated
        // calls do nothing until the flag is reset.
        if(_isInitialized.compareAndSet(false, true)) {
            if (isPlayServicesAvailable()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // Resets the flag so a later call can retry, although the cached unavailability
                // keeps this branch taken.
                _isInitialized.set(false);
            }
        }
    }

    private void registerReceiver() {
        if(!_isReceiverRegistered) {
            // Registering BroadcastReceiver
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver, new IntentFilter("PushRegistrationComplete"));
            _isReceiverRegistered = true;
        }
    }

    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(final PropertyChange<NetworkUtils> data) {
            final NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
            final NetworkInfo newValue = (NetworkInfo) data.getNewValue();
            // Acts only on a disconnected-to-connected transition. For example, old null and new
            // connected re-applies the stored opt-in, and the unchanged-status branch of
            // setUserPushOptIn then retries registration if it has not completed.
            if ((oldValue == null || !oldValue.isConnected()) &&
                    (newValue != null && newValue.isConnected())) {
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with GCM.");
                setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
            }
        }
    };

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it doesn't, display a dialog that allows users to download the APK from the Google Play Store or enable it in the device's system settings.
     */
    public boolean isPlayServicesAvailable() {
        // The check, and any error dialog, happens only on the first call; every later call
        // returns the cached result.
        if(_isPlayServiceAvailable == null) {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    // Without a visible activity the dialog is skipped and unavailability is only
                    // recorded.
                    if(currentActivity != null) {
                        googleApiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }
                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }
        return _isPlayServiceAvailable.get();
    }

    /**
     * Synchronized with setUserPushOptIn. Because the first read routes the stored value through
     * setUserPushOptIn, it can start or stop registration as a side effect.
     */
    public synchronized boolean isUserOptedIn() {
        if(_isUserOptedIn == null) {
            setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
        }
        return _isUserOptedIn;
    }

    public synchronized void setUserPushOptIn(final Boolean userOptIn) {
        final boolean isOptedIn;
        if (userOptIn == null) {
            // No stored choice: fall back to the configured push setting
            isOptedIn = !_settingsService.isPreview() && _settingsService.isPushEnabled();
        } else {
            isOptedIn = userOptIn;
        }
        // Comparison against null or an unboxed value. For example, first call with false: null,
        // so changed, so userOptedOut runs.
        final boolean hasStatusChanged = (_isUserOptedIn == null || _isUserOptedIn != isOptedIn);
        if (hasStatusChanged) {
            _isUserOptedIn = isOptedIn;
            if (!_isUserOptedIn) {
                userOptedOut();
            } else {
                registerAppWithGcm();
            }
        } else {
            // Status unchanged: retry registration if it has not completed yet
            if (_isUserOptedIn && !_isInitialized.get()) {
                registerAppWithGcm();
            }
        }
    }

    public void setGcmToken(final String token) {
        _analyticsTracker.setPushIdentifier(token);
    }

    /**
     * Undoes registration: it stops any running RegistrationIntentService, clears the analytics
     * push identifier with a null token, and allows a future opt-in to register again.
     */
    private void userOptedOut() {
        // Stop IntentService to register this application with GCM.
        final Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);

        setGcmToken(null);

        _isInitialized.set(false);
    }

    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the flag RegistrationIntentService writes just before broadcasting. Once the
            // token is confirmed sent, reconnects no longer need to retry, so the network handler
            // is dropped.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences.getBoolean("pushTokenSentToServer", false);
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");

                _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            } else {
                // Clearing the flag lets the next reconnect or opt-in call start registration
                // again.
                _isInitialized.set(false);

                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
            }
        }
    };

    /**
     * Send GCM token to the publication's RPS endpoint
     */
    public synchronized boolean registerAppWithRps(final String token, final String senderId) {
        // Stays true unless the endpoint is missing or empty, the server answers unsuccessfully,
        // or any exception is thrown.
        boolean status = true;
        final String rpsEndpoint = ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref();
        if(rpsEndpoint != null && !rpsEndpoint.isEmpty()) {
            ResponseBody responseBody = null;
            try {
                final FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                formBuilder.add("deviceToken", token);
                formBuilder.add("deviceSegment", _settingsService.getSegmentName());
                formBuilder.add("deviceDimension", getScreenDimension());
                // A new random value on every call, so each registration sends a different
                // entitlement ID.
                formBuilder.add("userEntitlementId", UUID.randomUUID().toString());
                formBuilder.add("applicationVersion", MainApplication.getViewerVersion());
                formBuilder.add("osVersion", Build.VERSION.RELEASE);
                formBuilder.add("androidProjectNumber", senderId);
                formBuilder.add("androidModelNumber", Build.MODEL);

                // ANDROID_ID is sent only when the system returns one.
                final String aid = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (aid != null) {
                    formBuilder.add("androidId", aid);
                }

                // The request is built once and then rebuilt through newBuilder so the tenant and
                // client headers are added to the POST.
                final Request rpsRequest = _httpUtils.createRequestBuilder()
                        .url(rpsEndpoint)
                        .post(formBuilder.build())
                        .build()
                        .newBuilder()
                        .addHeader("x-tenant-id", _settingsService.getProjectId())
                        .addHeader("x-notification-client-id", "pb")
                        .build();

                // Synchronous network call; callers must be off the main thread, as
                // RegistrationIntentService's worker thread is.
                final Response response = _httpUtils.getHttpClient().newCall(rpsRequest).execute();

                responseBody = response.body();
                if (!response.isSuccessful()) {
                    DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: " + responseBody.string());
                    status = false;
                }
            } catch (final Exception e) {
                DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: ", e);
                status = false;
            } finally {
                // Runs on every path, including errors, so the body is always released once
                // obtained.
                if (responseBody != null) {
                    try {
                        responseBody.close();
                    } catch (IOException ignored) {}
                }
            }
        } else {
            DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: Missing RPS endpoint!");
            status = false;
        }
        return status;
    }

    /**
     * Reports the larger side first so the result does not depend on orientation. For example,
     * portrait 1080 by 1920 gives "1920x1080", and a square 800 by 800 takes the else branch and
     * gives "800x800".
     */
    private String getScreenDimension() {
        final Point point = new Point();

        // Uses the application context, so no current activity is required.
        final Display display = ((WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        display.getSize(point);

        final String result;

        if (point.x > point.y) {
            result = Integer.toString(point.x) + "x" + Integer.toString(point.y);
        } else {
            result = Integer.toString(point.y) + "x" + Integer.toString(point.x);
        }

        return result;
    }
}
