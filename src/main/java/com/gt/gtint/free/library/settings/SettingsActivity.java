package com.gt.gtint.free.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeTextView;
import com.gt.gtint.free.chrome.ChromeViewType;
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

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // With a navigation bar style the plain title is replaced by a styled title view, as on the
        // acknowledgement screen.
        if (csd != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }

            final ChromeTextView titleView = new ChromeTextView(getBaseContext());
            titleView.setText(R.string.menu_settings);
            titleView.setCustomStyle(csd, _fontUtils);
            actionBar.setCustomView(titleView);

            final Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE,
                    R.drawable.ic_action_back_white, false);
            if (backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else {
            actionBar.setTitle(R.string.menu_settings);
        }

        // Apply the device orientation setting
        _deviceUtils.setOrientation(this);

        final ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if (settingsStyleDescriptor != null && settingsStyleDescriptor.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyleDescriptor.backgroundColor));
        }

        // SettingsFragment is a platform PreferenceFragment. After a recreation the fragment manager has restored it.
        if (savedInstanceState == null) {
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
        return super.onOptionsItemSelected(item);
    }
}
