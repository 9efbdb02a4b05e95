package com.gt.gtint.free.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.articlemodel.parser.OverlayType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens URIs and intents in external activities, using the current activity as the context.
 */
@Singleton
public class ExternalIntentHandler {

    @Inject
    public ExternalIntentHandler() {
        // Pulls the dependencies from the application graph during construction, so instances
        // built outside Dagger still get _tracker.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Inject
    AnalyticsTracker _tracker;

    /**
     * Tracks the click for http URIs, then calls handleUri.
     *
     * @param uri The link to be opened.
     * @param overlayName Name of the overlay the link came from.
     * @param overlayType Type of the overlay the link came from.
     * @return Whether the handler was able to open the link.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayName, OverlayType overlayType) {
        // Only http links are tracked. The link is opened whether or not it is tracked.
        if (UriUtils.isHttpUri(uri)) {
            _tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
        }

        return handleUri(uri);
    }

    /**
     * The caller of this method is required to handle the case when this returns false by alerting the user
     * with a popup window, etc.
     *
     * @param uri The link to be opened.
     * @return Whether the handler was able to open the link.
     */
    public boolean handleUri(Uri uri) {
        final String mimeType = UriUtils.getMimeType(uri);
        boolean handled = false;

        // Local HTML files are sent to explicit browser components, because a generic VIEW intent
        // for them may resolve to nothing usable.
        if (UriUtils.isFileUri(uri) && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
            // only chrome and builtin browser can render html from local disk

            final Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
            chromeIntent.setDataAndType(uri, mimeType);
            chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

            final Intent builtinIntent = new Intent(Intent.ACTION_VIEW);
            builtinIntent.setDataAndType(uri, mimeType);
            builtinIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // Chrome is tried first. The built-in browser is tried only if Chrome has no matching
            // activity.
            handled = handleIntent(chromeIntent) || handleIntent(builtinIntent);

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            if (UriUtils.isFileUri(uri)) {
                // File URIs carry an explicit type so the resolver can match by MIME type. Other
                // schemes are resolved from the URI alone.
                intent.setDataAndType(uri, mimeType);
            } else {
                intent.setData(uri);
            }

            handled = handleIntent(intent);
        }

        if (!handled) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
        }

        return handled;
    }

    /**
     * Starts the intent from the current activity, if there is one.
     *
     * @param intent The intent
     * @return Whether an activity was found for the intent.
     */
    public boolean handleIntent(Intent intent) {
        boolean handled = false;
        // The launch context is the activity registered in DpsActivity.onStart. It is null between
        // onDestroy and the next onStart.
        final Context context = MainApplication.getCurrentActivity();

        if (context == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
        } else {
            handled = handleIntent(intent, context);
        }

        return handled;
    }

    private boolean handleIntent(Intent intent, Context context) {
        boolean handled = false;
        PackageManager packageManager = context.getPackageManager();
        // Checks for a resolving activity before starting, so a missing handler is reported
        // through the return value instead of only by an exception.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null && !activities.isEmpty()) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
            // Once an activity was resolved, the method reports handled even if startActivity then
            // throws.
            handled = true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
        }
        return handled;
    }

}
