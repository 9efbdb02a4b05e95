/*
 * Shows the signed-in user's PreFlight profile and lets them sign out. onCreate binds the toolbar
 * and text views, shows the display name from the auth manager, and hides the role, company and
 * address rows. Sign-out goes through a confirmation dialog whose positive button logs out and
 * unpins every pinned collection. The logout observer built in onCreate finishes the activity on
 * success. That observer is registered in onStart and unregistered in onStop, so it is only
 * registered while the activity is started.
 */
package com.gt.gtint.free.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.proofing.ProofingService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;

import javax.inject.Inject;

public class PreflightProfileActivity extends DpsActivity {

    private Toolbar _toolbar;
    private TextView _titleTextView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;
    private View _signOutTextView;
    private ImageView _profileAccountImageView;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    PinManager _pinManager;

    private AlertDialog _logoutDialog;
    IAdobeAuthLogoutObserver _logoutClient = null;

    /**
     * Injection runs in the constructor, so _deviceUtils and _pinManager are already set before
     * onCreate or any click handler reads them.
     */
    public PreflightProfileActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_profile);

        _toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        _titleTextView = (TextView) findViewById(R.id.profile_title);
        _titleTextView.setText(R.string.preflight_my_account);

        _toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        _toolbar.setNavigationContentDescription(R.string.preflight_drawer_my_projects);
        // The toolbar's back arrow behaves like the system back button rather than opening a fixed
        // activity.
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        _profileAccountImageView = (ImageView) findViewById(R.id.drawer_profile_picture);
        _profileNameTextView = (TextView) findViewById(R.id.profile_name_text_view);
        _roleNameTextView = (TextView) findViewById(R.id.role_name_text_view);
        _companyNameTextView = (TextView) findViewById(R.id.company_name_text_view);
        _addressTextView = (TextView) findViewById(R.id.address_text_view);

        _signOutTextView = findViewById(R.id.sign_out);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        // Only the display name comes from the profile; the other three detail rows are always
        // hidden, whatever the profile holds.
        AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        _profileNameTextView.setText(profile.getDisplayName());
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);
        updateProfilePicture();

        // Close this activity once logout has succeeded
        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(AdobeAuthException authError) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", authError);
            }
        };
    }

    /**
     * Updates the profile picture; currently does nothing, so the default image is kept.
     */
    private void updateProfilePicture() {
    }

    /**
     * Registers the logout observer and holds proofing while the activity is started
     */
    @Override
    protected void onStart() {
        super.onStart();
        // _logoutClient is created in onCreate, which runs before onStart, so a non-null observer
        // is registered here. Each registration is matched by the unregister in onStop.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
        // ProofingService.enable and disable are paired with onStart and onStop, and both calls
        // pass this activity.
        ProofingService.enable(this);
    }

    /**
     * Unregisters the logout observer and lets go of proofing
     */
    @Override
    protected void onStop() {
        super.onStop();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
        ProofingService.disable(this);
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");
        // The dialog is built on the first sign-out tap and then reused, keeping the listeners
        // attached here.
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.preflight_sign_out_confirmation_title)
                    .setMessage(R.string.preflight_sign_out_confirmation)
                    .setNegativeButton(R.string.preflight_sign_out_decline, null)
                    .setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout is requested before unpinning. On success, the observer
                            // registered in onStart finishes this activity.
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            // Unpin any pinned collections on sign out.
                            _pinManager.unpinAllCollections();

                        }
                    })
                    .create();

            // Dialog buttons are only available once the dialog is shown, so their ids are set
            // from the show listener rather than right after create().
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Add a hook to the sign out button
                    Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setId(R.id.preflight_signout_dialog_positive);
                    // Add a hook to the decline button
                    button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setId(R.id.preflight_signout_dialog_negative);
                }
            });
        }
        // Show the dialog unless it is already showing
        if (!_logoutDialog.isShowing()) {
            // Repeated taps while the dialog is up skip this call, so only one dialog is ever
            // showing.
            _logoutDialog.show();
        }
    }
}
