/*
 * Shows the device's readable name and the current Adobe ID, and turns a switch into start and
 * stop commands for ProofingService. Each toggle builds an explicit intent with the chosen action,
 * aimed at ProofingService's package and class name, and passes it to startService. The service
 * therefore gets the command through its start path whether or not it is running. Nothing here
 * reads the service's actual state; the switch's initial position is fixed.
 */
package com.gt.gtint.free.proofing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;

import javax.inject.Inject;

import static com.gt.gtint.free.debug.log.DpsLogCategory.PROOFING;

/**
 * The proofing status screen, opened from ProofingService's notification: the device name and
 * signed-in account the desktop tool is told, and a switch that stops proofing (ProofingService
 * action dps.action.DISABLE_PROOFING) or starts it again (dps.action.ENABLE_PROOFING).
 */
public class ProofingActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    public ProofingActivity() {
        // Injection in the constructor sets _deviceUtils before onCreate reads it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proofing);
        setTitle(R.string.proofing_title);

        ((TextView) findViewById(R.id.proofing_device_name))
                .setText(getString(R.string.proofing_device_name, _deviceUtils.getDeviceReadableName()));

        // The same account that the desktop tool's getAccount command is answered with.
        final AdobeAuthUserProfile profile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
        // When nobody is signed in, the profile is null and the not-signed-in text is shown in
        // place of an ID.
        final String account = profile != null ? profile.getAdobeID() : getString(R.string.proofing_not_signed_in);
        ((TextView) findViewById(R.id.proofing_account)).setText(getString(R.string.proofing_account, account));

        // The screen is opened from the notification of the running service, so proofing is on.
        final Switch proofingSwitch = (Switch) findViewById(R.id.proofing_switch);
        // The checked state is set before the listener is attached, so setting it sends no action.
        proofingSwitch.setChecked(true);
        proofingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendProofingAction(ProofingActivity.this, isChecked ? "dps.action.ENABLE_PROOFING" : "dps.action.DISABLE_PROOFING");
            }
        });
    }

    static void sendProofingAction(Context context, String action) {
        DpsLog.d(PROOFING, "Sending %s to the proofing service", action);
        final Intent intent = new Intent(action);
        // The component is named explicitly; the action string only selects which command the
        // service carries out.
        intent.setClassName(ProofingService.PACKAGE_NAME, ProofingService.CANONICAL_CLASS_NAME);
        context.startService(intent);
    }
}
