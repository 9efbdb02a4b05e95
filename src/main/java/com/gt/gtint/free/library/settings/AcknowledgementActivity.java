/*
 * Shows a bundled HTML acknowledgement text on a scrolling screen styled from the chrome theme.
 * The constructor injects the chrome, font and device helpers from the application graph. onCreate
 * then styles the bars and window through applySettingsChrome, and only after that loads the raw
 * resource into the text view. applySettingsChrome is static and package-visible, so any
 * DpsActivity can reuse it. The up arrow is routed to ordinary back navigation.
 */
package com.gt.gtint.free.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeTextView;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

/**
 * Acknowledgement Activity
 */
    public class AcknowledgementActivity extends DpsActivity {

    // ********** ChromeCustomizationSupport **********
    @Inject ChromeCustomization _chromeCustomization;
    /**
     * These fields are filled by the injection in the constructor, so they are set before onCreate
     * reads them.
     */
    @Inject FontUtils _fontUtils;
    @Inject DeviceUtils _deviceUtils;
    
    /**
     * Constructor
     */
    public AcknowledgementActivity() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    // ********** DpsActivity **********

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before text_view can be looked up below.
        setContentView(R.layout.activity_acknowledgement);

        applySettingsChrome(this, _chromeCustomization, _fontUtils, _deviceUtils, R.string.acknowledgements);

        try {
            ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
            // Without a movement method, a TextView does not scroll its own text, so a long
            // acknowledgement would be cut off at the view's bounds.
            textView.setMovementMethod(new ScrollingMovementMethod());
            // Registering the view lets the SETTINGS chrome style apply to the acknowledgement
            // text.
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);
            Resources res = getResources();
            InputStream in_s = res.openRawResource(R.raw.acknowledgement);

            // The buffer is sized from available() and filled by a single read, and new String
            // then decodes the bytes with the platform default charset.
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            String txt = new String(b);
            Spanned spanned = null;

            // The two-argument form exists from Android N on, and LEGACY mode matches how the
            // one-argument call, deprecated from N, parses on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY);
            }
            else {
                spanned = Html.fromHtml(txt);
            }

            textView.setText(spanned);
        }
        catch (Exception ex) {
            // Any exception here, from the lookup, the cast, the read or the parse, only logs; the
            // screen stays open with its text unset.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }

    /**
     * Styles the action bar, status bar and window of a settings screen from the chrome theme, and applies the
     * orientation setting; the settings screen shares it.
     */
    static void applySettingsChrome(DpsActivity activity, ChromeCustomization chromeCustomization, FontUtils fontUtils,
            DeviceUtils deviceUtils, int titleResId) {
        final ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // With a navigation-bar style, a styled ChromeTextView replaces the built-in title as a
        // custom view; without one, the plain title is set in the else branch.
        if (csd != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }

            // The title view uses the activity's base context and is styled with the same
            // descriptor and fonts as the bar.
            final ChromeTextView titleView = new ChromeTextView(activity.getBaseContext());
            titleView.setText(titleResId);
            titleView.setCustomStyle(csd, fontUtils);

            actionBar.setCustomView(titleView);

            final Drawable backArrow = chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE,
                    R.drawable.ic_action_back_white, false);

            // A null drawable keeps the default up indicator.
            if (backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            // Set custom status bar color.
            final ChromeStyleDescriptor statusBarStyleDescriptor = chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);

            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = activity.getWindow();
                // setStatusBarColor only takes effect with this flag set, and the call is made
                // only from Lollipop, where that API exists.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else {
            actionBar.setTitle(titleResId);
        }

        // Apply the device orientation setting
        deviceUtils.setOrientation(activity);

        // The window background is taken from the SETTINGS style whether or not a navigation-bar
        // style exists.
        final ChromeStyleDescriptor appStyleDescriptor = chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);

        if (appStyleDescriptor != null && appStyleDescriptor.backgroundColor != null) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(appStyleDescriptor.backgroundColor));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle back button (up arrow).
        final int itemId = item.getItemId();

        // android.R.id.home is the up arrow, which behaves like the back key here; the event still
        // goes on to super, and super's result is returned.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    
}
