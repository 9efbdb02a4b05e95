/*
 * Debug activity whose three buttons swap a settings, download-tester or storage-browser fragment
 * into one container, starting with the settings fragment on first creation.
 */
package com.gt.gtint.free.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gt.gtint.free.R;
import com.gt.gtint.free.utils.DpsActivity;

/**
 * Debug screen (drawer TEST_ACTIVITY item): buttons switching between the debug fragments, the settings values, the
 * download task tester and the storage card browser.
 */
public class TestActivity extends DpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the three buttons and test_fragment_container.
        setContentView(R.layout.activity_test);

        setButton(R.id.test_settings_button, TestSettingsFragment.class);
        setButton(R.id.test_download_button, TestDpsDownloadTaskFragment.class);
        setButton(R.id.test_sdcard_button, SdcardBrowserFragment.class);

        // After a recreation the fragment manager has restored the fragment shown before.
        if (savedInstanceState == null) {
            show(new TestSettingsFragment());
        }
    }

    private void setButton(final int buttonId, final Class<? extends Fragment> fragmentClass) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each click builds a fresh fragment by reflection, so each fragment class
                    // needs a public no-argument constructor; a failure becomes an
                    // IllegalStateException.
                    show(fragmentClass.newInstance());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("Can't create " + fragmentClass.getName(), e);
                }
            }
        });
    }

    private void show(final Fragment fragment) {
        // replace removes whatever fragment the container held, and with no back stack entry Back
        // leaves the activity rather than returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.test_fragment_container, fragment).commit();
    }
}
