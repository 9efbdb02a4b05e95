/*
 * Creates alert dialogs styled for the app's chrome, attached to the activity currently in the
 * foreground. Dagger fills the injected fields, and createAlertBuilder uses the chrome
 * customization and font utilities to build a ChromeAlertDialog.
 */
package com.gt.gtint.free.utils;

import android.app.Activity;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.chrome.ChromeAlertDialog;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {

    @Inject
    PreferencesService _preferencesService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    ChromeCustomization _chromeCustomization;
    @Inject
    FontUtils _fontUtils;

    @Inject
    public AlertUtils() {
    }

    /**
     * Returns null and logs an error when there is no current activity, so callers must check for
     * null before using the dialog.
     */
    public ChromeAlertDialog createAlertBuilder() {
        ChromeAlertDialog alert = null;
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            // Dialogs always use the SETTINGS style descriptor, whatever screen they are shown
            // from.
            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
            alert = new ChromeAlertDialog(MainApplication.getCurrentActivity(), ccsd, _fontUtils);
        }
        else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
        }

        return alert;
    }
}
