/*
 * Hosts the signed-in preview screen. onCreate first asks the shared auth manager for an
 * authenticated user with a profile, and hands off to login before any layout is set if either is
 * missing. It then wires the drawer toggle, three drawer buttons and the projects fragment, and
 * registers a logout observer. Sign-out goes through a confirmation dialog whose positive button
 * logs out and unpins collections; the observer then clears the model's accounts and opens login.
 * Because onCreate can return early, _drawerToggle may stay null, so every later use of it is
 * guarded.
 */
package com.gt.gtint.free.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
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
import com.gt.gtint.free.utils.DpsActivity;

import javax.inject.Inject;

/**
 * The main preview-mode screen: the project list (PreflightProjectsFragment) under a navigation
 * drawer with My Projects, My Account and Sign Out. Without a signed-in user it goes to the login
 * screen, and it goes there too once the user signs out (here or from the profile screen).
 */
public class PreflightDrawerActivity extends DpsActivity {

    @Inject
    PreflightModel _preflightModel;
    @Inject
    PinManager _pinManager;

    private DrawerLayout _drawerLayout;
    private ActionBarDrawerToggle _drawerToggle;
    /**
     * Built on the first sign-out tap and reused afterwards, so repeated taps never stack a second
     * dialog.
     */
    private AlertDialog _logoutDialog;

    // Registered from onCreate to onDestroy, so a sign-out from the profile screen above this one
    // is heard too.
    private final IAdobeAuthLogoutObserver _logoutClient = new IAdobeAuthLogoutObserver() {
        @Override
        public void onSuccess() {
            // The signed-out user's projects must not show for the next one.
            _preflightModel.clearAccounts();
            PreflightNavigator.goToLoginActivity(PreflightDrawerActivity.this);
        }

        @Override
        public void onError(AdobeAuthException authError) {
            // The failure is only logged; the user stays on this screen with the session
            // unchanged.
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", authError);
        }
    };

    /**
     * Injecting in the constructor sets _preflightModel and _pinManager before onCreate runs and
     * before the logout observer can fire.
     */
    public PreflightDrawerActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        // Both checks are needed: an authenticated session with a null profile would otherwise
        // fail when the display name is read below.
        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated() || profile == null) {
            PreflightNavigator.goToLoginActivity(this);
            // Returning before setContentView leaves _drawerLayout and _drawerToggle null and
            // skips registering the observer.
            return;
        }

        setContentView(R.layout.activity_preflight_drawer);
        setTitle(R.string.preflight_drawer_my_projects);

        _drawerLayout = (DrawerLayout) findViewById(R.id.preflight_drawer_layout);
        // The toggle must be the drawer's listener so the home indicator follows the drawer
        // opening and closing.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.openDrawer, R.string.closeDrawer);
        _drawerLayout.addDrawerListener(_drawerToggle);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the home button, which the toggle uses as the drawer indicator.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.preflight_drawer_profile_name)).setText(profile.getDisplayName());
        findViewById(R.id.preflight_drawer_my_projects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The projects are already on screen.
                _drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.preflight_drawer_my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the drawer is already shut when the user comes back from the
                // profile screen.
                _drawerLayout.closeDrawer(GravityCompat.START);
                PreflightNavigator.goToProfileActivity(PreflightDrawerActivity.this);
            }
        });
        findViewById(R.id.preflight_drawer_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _drawerLayout.closeDrawer(GravityCompat.START);
                logOut();
            }
        });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The fragment is added only on first creation; replace puts it into the container as
            // its single occupant.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preflight_fragment_container, new PreflightProjectsFragment())
                    .commit();
        }

        // Registered last, only once the authentication check has passed.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Proofing runs while a signed-in preview screen shows, so the desktop tool finds the device
        // and its account.
        ProofingService.enable(this);
    }

    @Override
    protected void onStop() {
        // Paired with the enable in onStart, so a trip to the profile screen or a recreation stops
        // the service and then starts it again.
        ProofingService.disable(this);
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (_drawerToggle != null) {
            // Syncing after state restore makes the indicator match whether the drawer came back
            // open or closed.
            _drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_drawerToggle != null) {
            // Passes the new configuration on so the toggle can re-read its indicator resources.
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (_drawerToggle != null && _drawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumed the home tap.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering lets the shared auth manager drop its reference to this destroyed
        // activity.
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
        super.onDestroy();
    }

    /**
     * Asks for confirmation, then signs out and unpins every pinned collection, as the profile
     * screen does.
     */
    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.preflight_sign_out_confirmation_title)
                    .setMessage(R.string.preflight_sign_out_confirmation)
                    .setNegativeButton(R.string.preflight_sign_out_decline, null)
                    .setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The logout observer then takes the user to the login screen.
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            // Unpinning starts right after logout is requested, without waiting
                            // for the logout result.
                            _pinManager.unpinAllCollections();
                        }
                    })
                    .create();
        }
        // Prevents a second show call while the dialog is already up.
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }
}
