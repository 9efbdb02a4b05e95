/*
 * Collects an Adobe ID and an access token, and rejects blank input with an inline error. Valid
 * input is handed to the shared auth manager's login, and the drawer screen opens. onCreate checks
 * authentication first and returns before inflating anything when a session exists, so the input
 * views are bound only for a signed-out user.
 */
package com.gt.gtint.free.preflightview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.gt.gtint.free.R;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.DpsActivity;

/**
 * The preview-mode sign-in screen. The user gives the Adobe ID and the access token the sign-in
 * service issued for it; these start the sign-in SDK's session (the token is what the preview
 * accounts service is asked with), and the project list opens. A user already signed in goes
 * straight to the project list.
 */
public class PreflightLoginActivity extends DpsActivity {

    private EditText _adobeIdEditText;
    private EditText _accessTokenEditText;
    private TextView _errorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
            // Returning skips setContentView, so no view field is set in this case.
            return;
        }

        setContentView(R.layout.activity_preflight_login);
        setTitle(R.string.preflight_sign_in);

        _adobeIdEditText = (EditText) findViewById(R.id.login_adobe_id);
        _accessTokenEditText = (EditText) findViewById(R.id.login_access_token);
        _errorTextView = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Trimming makes a field of only spaces count as empty: "  " becomes "" and shows the
        // missing-input error.
        final String adobeId = _adobeIdEditText.getText().toString().trim();
        final String accessToken = _accessTokenEditText.getText().toString().trim();
        if (adobeId.isEmpty() || accessToken.isEmpty()) {
            _errorTextView.setText(R.string.preflight_sign_in_missing);
            // Once shown, the error stays visible; a later valid attempt leaves this screen rather
            // than hiding it.
            _errorTextView.setVisibility(View.VISIBLE);
            return;
        }

        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in as %s", adobeId);
        // The Adobe ID also serves as the name shown on the profile screen.
        AdobeUXAuthManager.getSharedAuthManager().login(adobeId, adobeId, accessToken);
        // Navigation follows the login call without checking its result. The drawer activity's own
        // authentication check decides whether the user stays there or is sent back here.
        PreflightNavigator.goToDrawerActivity(this);
    }
}
