/*
 * Collects app-level analytics values under the dps.app. prefix, all filled once in the
 * constructor: build type, viewer version, package name, the given publication id and, when the
 * package manager can resolve it, the app's label.
 */
package com.gt.gtint.free.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.ConfigurationUtils;

public class AppMetrics extends AnalyticsMetrics {
    /**
     * getPrefix reads this on every lookup, so each key is stored as this prefix plus the name,
     * such as dps.app.pubId.
     */
    public static String APP_PREFIX = "dps.app.";

    public AppMetrics(String publicationId) {
        Context appContext = MainApplication.getAppContext();
        setData("viewerType", ConfigurationUtils.isDevelopmentBuild(appContext) ? "Development" : "Distribution");
        setData("viewerVer", MainApplication.getViewerVersion());

        String packageName = appContext.getPackageName();
        PackageManager packageManager = appContext.getPackageManager();

        setData("pubName", packageName);
        // A null or blank publicationId leaves no pubId entry, since setData removes such values.
        setData("pubId", publicationId);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            setData("pubTitle", String.valueOf(packageManager.getApplicationLabel(applicationInfo)));
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Could not get the application name, because the package name is invalid.");
        }
    }

    @Override
    public String getPrefix() {
        return APP_PREFIX;
    }
}
