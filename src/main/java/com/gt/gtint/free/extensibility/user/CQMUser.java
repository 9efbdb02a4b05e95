/*
 * Serves the "user" WebAPI: it reads and watches the sign-in state, opens the sign-in UI, signs
 * out, refreshes the token and sets a token. The constructor injects its services from the
 * application graph. initialize subscribes a handler to the entitlement service's change signal,
 * and onDestroy removes it. The handler pushes updates to the callback saved by watchUserInfo and
 * completes a pending signOut once the user is no longer authenticated. refreshSignIn and
 * setAuthToken share one rate limit of 10 accepted calls per rolling 60 seconds.
 */
package com.gt.gtint.free.extensibility.user;

import android.app.Activity;
import android.support.v4.util.CircularArray;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.auth.AuthenticationProvider;
import com.gt.gtint.free.auth.NativeAuthenticationFragment;
import com.gt.gtint.free.auth.WebViewAuthenticationFragment;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementException;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.extensibility.CQMCordovaPlugin;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.NetworkUtils;

import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CollectionView ref impl for "user" WebAPI.
 */
public class CQMUser extends CQMCordovaPlugin
{
    /**
     * Numeric codes sent to the web layer through callbackContext.error.
     */
    private final static int UNKNOWN_ERROR = 0;
    private final static int INVALID_ARGUMENT_ERROR = 10;
    private final static int AUTHENTICATION_SUPPORT_ERROR = 11;
    private final static int INVALID_AUTHENTICATION_STATE = 12;
    private final static int NETWORK_ERROR = 41;
    private final static int QUOTA_EXCEEDED_ERROR = 42;
    private final static int UNAUTHORIZED = 43;

    /**
     * Rolling window of 60000 ms, with at most QUOTA_COUNT accepted calls inside it.
     */
    private final static int QUOTA_MS = 60 * 1000;
    private final static int QUOTA_COUNT = 10;

    @Inject
    EntitlementService _entitlementService;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    NetworkUtils _networkUtils;

    /**
     * Only the latest watchUserInfo callback is kept, so a newer call replaces it and the older
     * one gets no further updates.
     */
    private CallbackContext _watchCallbackContext;

    /**
     * Created on first use. The newest timestamp is at the front and the oldest at the back.
     */
    private CircularArray<Long> _timestampStorage = null;
    /**
     * Non-null while a sign-out is pending, which blocks a second signOut until the handler
     * completes this one.
     */
    private CallbackContext _signOutCallbackContext = null;

    public CQMUser()
    {
        // Injects the fields here so they are set before initialize subscribes to the signal.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>()
    {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> change)
        {
            try {
                boolean hasUpdate = false;
                JSONObject obj = new JSONObject();

                // Did the authentication state change?
                if (change.getPropertyName().equals("isAuthenticated")) {
                    if ((Boolean) change.getNewValue()) {
                        obj.put("isAuthenticated", "true");
                        obj.put("authToken", _entitlementService.getAssociatedToken());
                    } else {
                        obj.put("isAuthenticated", "false");
                        obj.put("authToken", "");

                        // Carry out the signOut routine if necessary
                        if (_signOutCallbackContext != null) {
                            _signOutCallbackContext.success();
                            _signOutCallbackContext = null;
                        }
                    }
                    hasUpdate = true;
                } else if (change.getPropertyName().equals("authTokenChanged")) {
                    // A token change reports the service's current authentication flag together
                    // with the new token.
                    obj.put("isAuthenticated", _entitlementService.isAuthenticated());
                    obj.put("authToken", change.getNewValue());
                    hasUpdate = true;
                }

                if (hasUpdate) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
                    // Keeping the callback open lets the same watch callback receive later
                    // updates. If no one is watching, the update is dropped.
                    result.setKeepCallback(true);
                    if (_watchCallbackContext != null) {
                        _watchCallbackContext.sendPluginResult(result);
                    }
                }
            } catch (JSONException e) {
                DpsLog.w(DpsLogCategory.PLUGIN_USER, "JSONObject.put failed");
            }
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);

        // Registered once per plugin instance and paired with the removal in onDestroy.
        _entitlementService.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        boolean isValidAction = true;

        if ("getUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "getUserInfo is called");
            JSONObject obj = new JSONObject();

            if (_entitlementService.isAuthenticated()) {
                obj.put("isAuthenticated", true);
                obj.put("authToken", _entitlementService.getAssociatedToken());
            } else {
                obj.put("isAuthenticated", false);
            }
            callbackContext.success(obj);
        } else if ("watchUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "watchUserInfo is called");
            // A NO_RESULT reply with keepCallback leaves the JavaScript call open until the change
            // handler sends a result.
            _watchCallbackContext = callbackContext;

            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else if ("launchSignInUX".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "launchSignInUX is called");

            // Offline is checked before sign-in state, so an offline, signed-in user gets
            // NETWORK_ERROR. Success is reported once the dialog is shown, not when sign-in
            // finishes.
            if (_networkUtils.isOnline()) {
                if (!_authenticationModel.isSignedIn()) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (_entitlementService.isAuthenticationUsingWebView()) {
                        WebViewAuthenticationFragment.showAuthenticationDialog(currentActivity);
                    } else {
                        NativeAuthenticationFragment.showAuthenticationDialog(currentActivity);
                    }
                    callbackContext.success();
                } else {
                    callbackContext.error(INVALID_AUTHENTICATION_STATE);
                }
            } else {
                callbackContext.error(NETWORK_ERROR);
            }
        } else if ("signOut".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "signOut is called");

            // No reply is sent here. Success arrives from the change handler when
            // "isAuthenticated" turns false.
            if (_authenticationModel.isSignedIn() && _signOutCallbackContext == null) {
                _signOutCallbackContext = callbackContext;
                _authenticationModel.signOut();
            } else {
                callbackContext.error(INVALID_AUTHENTICATION_STATE);
            }
        } else if ("refreshSignIn".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "refreshSignIn is called");

            if (_networkUtils.isOnline()) {
                try {
                    // The quota is checked only when online. A rejected call does not use a slot,
                    // but an accepted call uses one even if the refresh throws IOException.
                    if (!isQuotaExceeded()) {
                        _entitlementService.refreshAuthToken();
                        callbackContext.success();
                    } else {
                        callbackContext.error(QUOTA_EXCEEDED_ERROR);
                    }
                } catch (IOException e) {
                    callbackContext.error(NETWORK_ERROR);
                }
            } else {
                callbackContext.error(NETWORK_ERROR);
            }
        } else if ("setAuthToken".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "setAuthToken is called");
            // Throws JSONException, which propagates to Cordova, when there is no first argument.
            String authToken = args.getString(0);
            // Checks run in this order: empty token, offline, quota. Passing all three uses a
            // quota slot whatever the authentication outcome is.
            if (Strings.isNullOrEmpty(authToken)) {
                callbackContext.error(INVALID_ARGUMENT_ERROR);
            } else if (!_networkUtils.isOnline()) {
                callbackContext.error(NETWORK_ERROR);
            } else if (isQuotaExceeded()) {
                callbackContext.error(QUOTA_EXCEEDED_ERROR);
            } else {
                try {
                    _entitlementService.authenticateWithToken(authToken);
                    callbackContext.success();
                } catch (IOException e) {
                    callbackContext.error(NETWORK_ERROR);
                } catch (EntitlementException entEx) {
                    // Maps entitlement error codes to plugin codes: UNAUTHORIZED to 43,
                    // BAD_RESPONSE to 11, UNKNOWN_ERROR to 0 and NETWORK_UNAVAILABLE to 41.
                    if (entEx.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED) {
                        callbackContext.error(UNAUTHORIZED);
                    } else if (entEx.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE) {
                        callbackContext.error(AUTHENTICATION_SUPPORT_ERROR);
                    } else if (entEx.getErrorCode() == ViewerExceptionCode.UNKNOWN_ERROR) {
                        callbackContext.error(UNKNOWN_ERROR);
                    } else if (entEx.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                        callbackContext.error(NETWORK_ERROR);
                    }
                }
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_USER, "Unsupported method: %s", action);
            isValidAction = false;
        }

        return isValidAction;
    }

    @Override
    public void onDestroy()
    {
        _entitlementService.getChangedSignal().remove(_authenticationChangedHandler);
    }

    /**
     * Sliding-window limiter. It returns true when the oldest of the last 10 accepted calls is
     * less than 60 s old; otherwise it records the current time and returns false.
     */
    private boolean isQuotaExceeded()
    {
        Date now = new Date();
        long nowMs = now.getTime();

        if (_timestampStorage == null) {
            _timestampStorage = new CircularArray<>();
        }
        else if (_timestampStorage.size() >= QUOTA_COUNT) {
            long limitMs = _timestampStorage.getLast();

            long diffMs = nowMs - limitMs;
            if (diffMs < QUOTA_MS) {
                return true;
            }
            else {
                _timestampStorage.popLast();
            }
        }

        // Records only accepted calls.
        _timestampStorage.addFirst(nowMs);
        return false;
    }
}
