package com.gt.gtint.free.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.model.preflight.PreflightPublication;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.AmasParser;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Model for the PreFlight feature.
 */
@Singleton
public class PreflightModel {
    @Inject
    static SignalFactory _signalFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    AmasParser _amasParser;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    PreferencesService _preferencesService;

    // List of accounts (information about publications, dates, permissions, etc). Populated via a
    // call to AMAS.
    private List<MasterAccount> _accounts = null;

    // Indicates whether a call to AMAS is currently in progress. Set when refreshAccounts starts a
    // call and reset once that call has finished, so that overlapping calls are not made.
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);

    // Signal to resolve when refreshAccounts has either succeeded or failed. If successful, accounts
    // have been updated. If unsuccessful, accounts have not been updated.
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;

    // Store the alert dialog for the revoke access modal that is shown within the App when access
    // is revoked
    private AlertDialog _alertDialog = null;
    // Activity for the dialog
    private Activity _activity = null;

    /**
     * Single model for the Preflight feature. It holds the account list loaded from AMAS and its
     * persisted copy, and shows the revoke-access dialog.
     */
    public PreflightModel() {
        // Self-injection comes first because the next two lines need the injected members. The
        // static _signalFactory must already have been set by static injection before the first
        // instance is built.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Created once per model. The same signal is reused for every refresh.
        _accountsListRefreshed = _signalFactory.createSignal();
        // Seeds the in-memory list from the persisted accounts, so callers have data before the
        // first AMAS call completes.
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    /**
     * Gets the list of all PreflightAccounts
     *
     * @return List of PreflightAccounts or null if none are found
     */
    public List<MasterAccount> getAccounts() {
        // Returns the live list, not a copy, and may be null after a 404, a null parse or
        // clearAccounts.
        return _accounts;
    }

    /**
     * Attempts to refresh the list of accounts. Causes a call to AMAS, which runs
     * asynchronously. When successful or unsuccessful, the AccountListRefreshedSignal will be
     * resolved. If successful, accounts have been updated. If unsuccessful, the accounts have
     * not been updated.
     *
     * While a call is already in progress, refreshAccounts does nothing.
     */
    public void refreshAccounts() {
        // Check if we're already waiting on a call to AMAS. If not, set the flag, indicating that
        // refreshAccounts should do nothing until the AMAS call has finished.
        if (_hasCalledForAmasPermission.compareAndSet(false, true)) {

            // The token is read on the calling thread when the refresh starts. The background task
            // uses this value even if the session changes before it runs.
            final AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            final String token = ims.getAccessToken();

            // The request runs on the background executor, so refreshAccounts returns at once and
            // results arrive only through the signal.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is the auth endpoint plus "/permissions". A null token is
                        // concatenated as the text "null".
                        Request.Builder builder = _httpUtils.createRequestBuilder()
                                .url(_settingsService.getAuthEndpoint() + "/permissions")
                                .addHeader("Authorization", "Bearer " + token)
                                .addHeader("x-dps-api-key", "YOUR_DPS_API_KEY");
                        Request request;
                        if (!(builder instanceof Request.Builder)) {
                            request = builder.build();
                        } else {
                            request = OkHttp2Instrumentation.build(builder);
                        }

                        OkHttpClient httpClient = _httpUtils.getHttpClient();
                        Call call;// Hook for New Relic to monitor network activity in the App.
                        if (!(httpClient instanceof OkHttpClient)) {
                            call = httpClient.newCall(request);
                        } else {
                            call = OkHttp2Instrumentation.newCall(httpClient, request);
                        }
                        // This is a blocking call, which is acceptable only because it runs on the
                        // executor thread.
                        Response response = call.execute();

                        ResponseBody body = response.body();

                        try {
                            if (response.isSuccessful()) {
                                // A null result still reaches setAccounts below, which clears the
                                // stored table and leaves the list null.
                                ArrayList<MasterAccount> accounts =
                                        _amasParser.parsePermissionResponse(body.byteStream());

                                // Sort the publications list, and remove those which the user
                                // does not have permission to view.
                                if (accounts != null) {
                                    for (MasterAccount account : accounts) {
                                        List<PreflightPublication> publications = account.getPublications();
                                        // Sorts in place, before filtering. The removals below
                                        // keep the sorted order. PreflightPublication must be
                                        // Comparable.
                                        Collections.sort(publications);

                                        // If the user doesn't have master admin rights, make sure
                                        // we remove any publications that they don't have permission
                                        // to view.
                                        if (!account.getPermissions().contains("master_admin")) {
                                            // An account with master_admin keeps every
                                            // publication. Otherwise a publication survives only
                                            // if it has at least one of these permissions.
                                            List<String> grantingPermissions =
                                                    Arrays.asList("producer_content_add", "producer_content_delete",
                                                            "producer_content_view", "producer_content_publish",
                                                            "producer_preview", "producer_layout_add",
                                                            "producer_layout_delete", "producer_layout_view",
                                                            "producer_layout_publish");

                                            // An explicit iterator is used so publications can be
                                            // removed during the walk without a
                                            // ConcurrentModificationException. The list returned
                                            // by getPublications must support remove.
                                            for (Iterator<PreflightPublication> iter = publications.iterator();
                                                 iter.hasNext(); ) {
                                                PreflightPublication publication = iter.next();

                                                // Check if the permissions for this publication contain any permissions which
                                                // permit viewing the report. If not, remove the publication.
                                                if (Collections.disjoint(publication.getPermissions(), grantingPermissions)) {
                                                    iter.remove();
                                                }
                                            }
                                        }
                                    }
                                }

                                setAccounts(accounts);
                            } else {
                                // If the response is 404, this implies that the user has had all
                                // their permissions revoked, so clear the accounts table immediately
                                // in order to ensure that Preflight doesn't load any publications.
                                if (response.code() == 404) {
                                    // Only a 404 clears the accounts. Any other error code leaves
                                    // the current list and table untouched.
                                    setAccounts(null);
                                }
                                DpsLog.e(DpsLogCategory.PREFLIGHT,
                                        "Unsuccessful response code %s from AMAS", response.code());
                            }
                        } finally {
                            // Closing in finally releases the response even when parsing throws. A
                            // failure to close is ignored.
                            if (body != null) {
                                try {
                                    body.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }

                    } catch (IOException e) {
                        // On network failure the accounts stay unchanged, but the signal below
                        // still fires.
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                    } catch (RuntimeException e) {
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to handle AMAS response");
                    }

                    // This runs on every path that reaches it, and passes whatever list is
                    // current. After a failure, listeners get the previous list, or null after a
                    // 404.
                    _accountsListRefreshed.dispatch(_accounts);

                    // Now that we've finished the call, flag that the call has finished, allowing
                    // refreshAccounts to call AMAS again.
                    _hasCalledForAmasPermission.set(false);
                }
            });
        }
    }

    /**
     * Returns true if the given publication id is found in the set of accounts currently loaded
     *
     * @param publicationId ID of the publication to search for
     * @return true if the publication is found, false otherwise
     */
    public boolean isPublicationViewPermitted(String publicationId){
        // A null id or a null or empty list gives false. Every publication id is expected to be
        // non-null.
        if(publicationId != null && _accounts != null && !_accounts.isEmpty()) {
            for (MasterAccount account : _accounts) {
                for (PreflightPublication publication : account.getPublications()) {
                    if (publication.getId().equals(publicationId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Displays a modal dialog window to notify the user that access to PreFlight has been removed, and
     * directs the User to either - if no user is logged in - the login activity, or if the
     * User is logged in - the PreFlight drawer activity.
     *
     * @param activity - The activity to show the dialog on
     */
    public void showRevokeAccessPrompt(Activity activity) {
        // The existing dialog is reused only for the same activity. Objects.equals also covers a
        // null _activity on the first call.
        if (_alertDialog != null && Objects.equals(_activity, activity)){
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            // A different activity replaces both the stored activity and the dialog.
            _activity = activity;

            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(activity.getResources().getString(R.string.preflight_access_removed_title));
            builder.setMessage(activity.getResources().getString(R.string.preflight_access_removed_body));
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // We want to clear any user preferences that may relate a
                    // Publication and orientation as the user has just had their access revoked.
                    _preferencesService.setString(PreflightNavigator.ORIENTATION_KEY, null);
                    _preferencesService.setString(PreflightNavigator.PUBLICATION_KEY, null);

                    // If a User is not logged in i.e. they have had all access revoked, direct them to the
                    // Login screen
                    if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
                        PreflightNavigator.goToLoginActivity(_activity);
                    } else {
                        PreflightNavigator.goToDrawerActivity(_activity);
                    }
                }
            });
            // The dialog cannot be cancelled, so OK is the only way out and the navigation below
            // always runs.
            builder.setCancelable(false);
            // show() both creates and displays the dialog, and the result is kept for reuse.
            _alertDialog = builder.show();
        }
    }

    /**
     * Clears both the persisted table and the in-memory list.
     */
    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * Replaces the list of accounts.
     * The stored MasterAccount table is cleared and any given accounts are persisted in the
     * background. A null list leaves the table empty.
     *
     * @param accounts Accounts to set
     */
    private void setAccounts(List<MasterAccount> accounts) {
        // The table is cleared before the new accounts are persisted. A failed clear is only
        // logged, and the new accounts are still persisted and set.
        try {
            // If the table exists, clear it
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, ex, "Error clearing MasterAccount table");
        }

        // If there are accounts to set, persist them in the background.
        if (accounts != null) {
            for (MasterAccount account : accounts) {
                account.backgroundPersist();
            }
        }

        // null means no accounts. getAccounts returns it as-is, and isPublicationViewPermitted
        // treats it as an empty list.
        _accounts = accounts;
    }


}
