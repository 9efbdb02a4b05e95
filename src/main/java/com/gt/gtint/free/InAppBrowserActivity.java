/*
 * Shows a single InAppBrowserFragment full-screen for a link, styles the action bar from the
 * chrome customization, and routes Back and Up so the fragment's own page history is walked before
 * the activity closes.
 */
package com.gt.gtint.free;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.webview.InAppBrowserFragment;

import javax.inject.Inject;

/**
 * Hosts the in-app browser (InAppBrowserFragment) for a link opened from content. The fragment
 * reads the "url", "articleId"/"dynamicBannerId" and "sharedResourceIds" extras from this
 * activity's intent; a new link brought to this activity replaces the page.
 */
public class InAppBrowserActivity extends DpsActivity {

    /**
     * The tag under which onBackPressed finds the fragment again; showFragment and the lookup must
     * use the same value.
     */
    private static final String FRAGMENT_TAG = "in_app_browser";

    @Inject
    ChromeCustomization _chromeCustomization;

    public InAppBrowserActivity() {
        // Injected in the constructor, before onCreate, so _chromeCustomization is ready when the
        // action bar is styled; this relies on MainApplication having already built the graph in
        // its own onCreate.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
            // A missing style, or one with no background color, leaves the theme's action bar
            // color unchanged.
            if (style != null && style.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(style.backgroundColor));
            }
        }

        // After recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second browser.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment reads the link from the activity's intent, so the new one replaces it first.
        setIntent(intent);
        // A fresh fragment replaces the old one, so the previous page's back history is dropped
        // along with it.
        showFragment();
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new InAppBrowserFragment(), FRAGMENT_TAG)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this activity and returns to whatever opened it, rather than navigating to
            // a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The fragment gets the first chance: if goBack() returns true it has handled Back,
        // otherwise the activity closes as usual.
        if (fragment instanceof InAppBrowserFragment && ((InAppBrowserFragment) fragment).goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
