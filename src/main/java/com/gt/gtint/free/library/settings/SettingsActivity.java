/*
 * Injects its collaborators in the constructor so they are ready when onCreate passes them to the
 * shared chrome setup. The preference fragment is then placed in the content view only on a fresh
 * start.
 */
package com.gt.gtint.free.library.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.FontUtils;

import javax.inject.Inject;

/**
 * The settings screen (drawer SETTINGS item): hosts SettingsFragment under an action bar styled like the
 * acknowledgement screen; Up finishes it.
 */
public class SettingsActivity extends DpsActivity {

    // ********** ChromeCustomizationSupport **********
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;
    @Inject DeviceUtils _deviceUtils;

    public SettingsActivity() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    // ********** DpsActivity **********

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands the three injected services and the settings title to the helper shared with the
        // acknowledgement screen, so injection must already have run before this line.
        AcknowledgementActivity.applySettingsChrome(this, _chromeCustomization, _fontUtils, _deviceUtils, R.string.menu_settings);

        // SettingsFragment is a platform PreferenceFragment. After a recreation the fragment manager has restored it.
        if (savedInstanceState == null) {
            // Replacing android.R.id.content puts the fragment in place of the activity's whole
            // content, so no layout file is needed.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up acts like Back and returns to the screen that opened the settings.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Every item other than Up is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
