package com.gt.gtint.free.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.SupportedOrientations;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper class to get information about the device
 */
@Singleton
public class DeviceUtils {
    /**
     * A memory profile is just a hint of the available memory
     * based on known platform limitations and the device.
     */
    public enum MemoryProfile {
        /**
         * Upper bounds in megabytes; a profile is picked by comparing available memory against
         * these limits.
         */
        LOW(180), // MB
        MEDIUM(240),
        HIGH(Integer.MAX_VALUE);

        /**
         * Kept private and set once per constant, so the thresholds cannot change at runtime.
         */
        private final int _maxMemoryMB;

        MemoryProfile(int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

    @Inject
    Resources _resources;

    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    /**
     * Null until first computed; stays unset in the code shown here.
     */
    private MemoryProfile _memoryProfile = null;

    /**
     * Cached display sizes per orientation; null means not yet measured.
     */
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;

    /* Image scale factors used when image size optimization is enabled, see getImageSizePercent(). */
    public static float IMAGE_FULL_SIZE = 1.0F;
    public static float IMAGE_70_SIZE = 0.7F;
    public static float IMAGE_50_SIZE = 0.5F;

    @Inject
    public DeviceUtils() {
    }

    /**
     * Get the device friendly call sign.
     * @return device name as [manufacturer] [model] (i.e. motorola razr)
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        // Avoids doubling the maker when the model string already contains it, e.g. "motorola"
        // plus "motorola razr" stays "motorola razr".
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Get the device friendly name appropriate for displaying to user. Each part of name will be capitalized.
     * @return name as [Manufacturer] [Model] (i.e. Motorola Razr)
     */
    public String getDeviceReadableName() {
        String manufacturer = getCapitalizedString(Build.MANUFACTURER).trim();
        String model = getCapitalizedString(Build.MODEL).trim();
        // An empty model falls back to the manufacturer alone, which may itself be empty.
        if (model.isEmpty()) {
            model = manufacturer;
        } else { // Model is not empty
            // An empty manufacturer is never prefixed, so no leading space appears.
            if (!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
                model = manufacturer + " " + model;
            }
        }
        return model;
    }

    /**
     * Capitalize the first character of the string.
     * @param string string to capitalize
     * @return string that has been capitalized.
     */
    private String getCapitalizedString(String string) {
        // Null input becomes an empty string so callers can trim and test emptiness without null
        // checks.
        if (string == null) {
            string = "";
        } else if (!string.isEmpty()) {
            string = Character.toUpperCase(string.charAt(0)) + string.substring(1);
        }
        return string;
    }

    /**
     * Get the device density as a float value. It is currently generally on of the
     * following:
     * <ul>
     * <li>1.0f or DisplayMetrics.DENSITY_DEFAULT: use to scale MDPI device values and reference</li>
     * <li>1.5f or DisplayMetrics.DENSITY_HIGH</li>
     * <li>2.0f or DisplayMetrics.DENSITY_XHIGH</li>
     * <li>3.0f or DisplayMetrics.DENSITY_XXHIGH</li>
     * </ul>
     * @return the current device density
     */
    public float getDeviceDensity() {
        return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Get the scale factor for downloaded images. Only if image size optimization is enabled in the settings,
     * higher density screens get smaller images (down to 50%).
     * @return IMAGE_SIZE_IN_PERCENTAGE.
     */
    public float getImageSizePercent() {
        /* Default to full size */
        float IMAGE_SIZE_IN_PERCENTAGE = IMAGE_FULL_SIZE;
        /* Check for the value in SettingService */
        Boolean isEnableImageSizeOptimization = _settingsService.getBoolean("EnableImageSizeOptimization");

        // Boolean.TRUE.equals treats a missing (null) setting as disabled.
        if(Boolean.TRUE.equals(isEnableImageSizeOptimization)) {
            float densityDpiScaling = MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
            // Uses densityDpi, not the density factor: 280 dpi and below keeps full size, up to
            // 360 gives 70%, and above that gives 50%. For example, 320 dpi (2.0x) yields 0.7.
            if ( densityDpiScaling <= 280 ){
                /* Low Density Screen */
                IMAGE_SIZE_IN_PERCENTAGE = IMAGE_FULL_SIZE;
            } else if( densityDpiScaling <= 360 ) { /* XHDPI = 2.0 */
                IMAGE_SIZE_IN_PERCENTAGE = IMAGE_70_SIZE;
            } else {
                /* XXHDPI = 3.0 or anything else bigger */
                IMAGE_SIZE_IN_PERCENTAGE = IMAGE_50_SIZE;
            }
        }
        return IMAGE_SIZE_IN_PERCENTAGE;
    }

    /**
     * Determine if the device is currently in landscape or portrait mode.
     * @return the current orientation of the device
     */
    public Orientation getCurrentOrientation() {
        Dimension dimen = getUsableScreenDimensions();
        // A square screen (width equal to height) counts as portrait.
        return dimen.width > dimen.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Set the device orientation. The change itself is posted to the UI thread.
     * @param activity the activity loaded in the current window
     * @param orientations the orientations to support.
     * @return true if the layout could not be set now and must deferred until the next run of the layout loop.
     */
    public boolean setRequestedOrientation(Activity activity, SupportedOrientations orientations) {
        // Read before the request is posted, so it reflects the layout that exists before any
        // rotation.
        final Orientation currentOrientation = getCurrentOrientation();
        final int requestedOrientation;
        switch(orientations) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;
            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                break;
            case BOTH:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                // Only reached if a new SupportedOrientations value is added without handling it
                // here.
                throw new IllegalArgumentException("Unable to set device orientation to " + orientations);
        }

        // A weak reference lets the activity be collected if it is destroyed before the posted
        // task runs; in that case the request is silently dropped.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final int orientation = requestedOrientation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setRequestedOrientation(orientation);
                }
            }
        });

        // Recreation is expected only when a single orientation is forced and the screen currently
        // shows the other one. BOTH never triggers recreation.
        boolean shouldRecreate = (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE && currentOrientation == Orientation.PORTRAIT)
                || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT && currentOrientation == Orientation.LANDSCAPE);

        DpsLog.d(DpsLogCategory.ACTIVITY, "shouldRecreate:%s, currentOrientation:%s, requestedOrientation:%d", shouldRecreate, currentOrientation, requestedOrientation);
        return shouldRecreate;
    }

    /**
     * Set the screen orientation based on the app settings.
     * @param activity the current activity to alter the orientation for
     * @return true if the activity will be recreated.
     */
    public boolean setOrientationFromAppSettings(Activity activity) {
        String orientationSetting;
        // Tablets and phones read separate setting keys. Any value other than landscape or
        // portrait, including null, allows both orientations.
        if (MainApplication.isTablet()) {
            orientationSetting = _settingsService.getString("ScreenOrientation/Tablet");
        } else {
            orientationSetting = _settingsService.getString("ScreenOrientation/Phone");
        }

        if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientationSetting)) {
            return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
        } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientationSetting)) {
            return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
        } else {
            return setRequestedOrientation(activity, SupportedOrientations.BOTH);
        }
    }

    /**
     * If available, use the default orientation specified in preflight (preload) URL parameters. If not, fall back
     * to the app settings.
     * @param activity the current activity to alter the orientation for
     * @return true if the activity will be recreated.
     */
    public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
        // A preflight value that is neither landscape nor portrait falls through to the app
        // settings.
        if (MainApplication.isPreflight()) {
            String preflightOrientation = _preferencesService.getString("PreflightOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(preflightOrientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
            } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(preflightOrientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
            }
        }
        return setOrientationFromAppSettings(activity);
    }


    /**
     * Sets the initial orientation from the incoming Intent, if present.
     * @param activity the current activity to alter the orientation for
     * @return true if the layout could not be set now and must deferred until the next run of the layout loop.
     */
    public boolean setOrientation(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        // Precedence is intent extra first, then preflight, then app settings; an unrecognised
        // extra value falls through.
        if (extras != null && extras.containsKey("initialOrientation")) {
            // Throws ClassCastException if the extra is present but is not a String.
            String orientation = (String) extras.get("initialOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
            } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
            }
        }
        return setOrientationFromPreflightOrientationThenAppSettings(activity);
    }

    /**
     * Get the current marketing version. This is the version name of the installed package.
     * @return the marketing version of the current app.
     */
    public String getMarketingVersion() {
        // Returns an empty string if the package lookup fails.
        String clientVersion = "";
        try {
            clientVersion = MainApplication.getAppContext().getPackageManager()
                    .getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
        }
        return clientVersion;
    }

    /**
     * @return the application's package name
     */
    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Gets the application name as set in its manifest. Used for displaying the app's name to the end user.
     */
    public String getApplicationLabel() {
        String appName = "";
        try {
            PackageManager packageManager = MainApplication.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getApplicationId(),
                    PackageManager.GET_META_DATA);
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
        }
        return appName;
    }

    /**
     * @return a readable description of the current client version.
     */
    public String getClientVersion() {
        return String.format("%s (%s)", MainApplication.getViewerVersion(), MainApplication.getGitHash());
    }

    /**
     * Get the usable available screen dimensions
     * @return the available screen dimension size not including the navigation bar (if there is one)
     */
    public Dimension getUsableScreenDimensions() {
        return getUsableScreenDimensions(null);
    }

    /**
     * Get the usable available screen dimensions. Can be a context for a newer window, i.e. secondary display.
     * @param context the context to get the window manager from, or null for the application context
     * @return the available screen dimension size not including the navigation bar (if there is one)
     */
    public Dimension getUsableScreenDimensions(Context context) {
        WindowManager windowManager;
        if (context != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dimensions = new DisplayMetrics();
        display.getMetrics(dimensions);
        int width = dimensions.widthPixels;
        int height = dimensions.heightPixels;
        return new Dimension(width, height);
    }


    /**
     * Get maximum memory size available to the Android app (over this will result in an
     * OutOfMemoryError crash)
     * @return the maximum memory available in mebibytes (MiB)
     */
    public int getMaxMemory()  {
        Runtime runtime = Runtime.getRuntime();
        int memory = (int) (((runtime.maxMemory() / 1024) / 1024));
        ActivityManager mgr = (ActivityManager) MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Caps the heap limit by the large-heap memory class and clamps the result at zero. For
        // example, a 512 MiB maxMemory with a large class of 256 gives 256.
        return Math.max(0, Math.min(mgr.getLargeMemoryClass(), memory)); // Attempt to respect the limit set for largeHeap apps.
    }

    /**
     * Get the memory being used on the Android device by the app. This value will
     * almost always be smaller than the maximum memory available.
     * See also {@link #getMaxMemory()}
     * @return the allocated memory in bytes
     */
    public int getCurrentMemoryUsage()  {
        long totalUsed = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long allocated = totalUsed - free;
        // Narrowed to int; a value over about 2 GiB would wrap.
        return (int)allocated;
    }

    /**
     * Find if the device user is the primary user
     *
     * @return true unless the user is not primary (or the System is pre-JellyBean MR1)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isPrimaryUser() {
        boolean isPrimary = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final UserManager userManager = (UserManager) MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                // Serial number 0 is treated as the primary user.
                final long serialNumber = userManager.getSerialNumberForUser(Process.myUserHandle());
                isPrimary = serialNumber == 0;
            }
        }
        return isPrimary;
    }

    /**
     * Get an environment variable
     * @param key the name of the environment variable
     * @return the value for that name or null
     */
    public String getEnv(String key) {
        return System.getenv(key);
    }

    /**
     * @return true if the device has no hardware home key, i.e. the navigation bar is on screen.
     */
    public boolean hasSoftNavigationBar() {
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasHomeKey;
    }

    public boolean hasSoftNavigationBarInActivity(Activity activity) {
        // Reports no bar while TalkBack is on or, on N and later, while in multi-window mode.
        boolean returnValue = hasSoftNavigationBar() && !isTalkbackEnabled();

        if (returnValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            returnValue = !activity.isInMultiWindowMode();
        }

        return returnValue;
    }

    /**
     * @return the soft navigation bar height if there is one and 0 if there is none (or it cannot be determined).
     */
    public int getSoftNavigationBarHeightInActivity(Activity activity) {
        return hasSoftNavigationBarInActivity(activity) ? getResourceDimension("navigation_bar_height") : 0;
    }

    public int getSoftNavigationBarWidthInActivity(Activity activity) {
        return hasSoftNavigationBarInActivity(activity) ? getResourceDimension("navigation_bar_width") : 0;
    }

    public int getStatusBarHeight() {
        return getResourceDimension("status_bar_height");
    }

    /**
     * Get the Android system's resource dimension in pixels.
     *
     * @param name the name for the resource.
     *
     * @return the dimension in pixels, or 0 if the resource is not found.
     */
    private int getResourceDimension(String name) {
        final Resources res = MainApplication.getAppContext().getResources();
        int resourceId = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, so 0 is returned instead of a lookup
        // failure.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Gets the ActionBar's height.
     *
     * @return the ActionBar's height.
     */
    public int getActionBarHeight(final Activity activity) {
        int[] abSzAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = activity.getTheme().obtainStyledAttributes(abSzAttr);
        // Truncates the fractional pixel value; 0 if the theme defines no action bar size.
        int height = (int) a.getDimension(0, 0); // Index 0 corresponds to actionBarSize.
        // The TypedArray must be recycled once read, so the value is copied out first.
        a.recycle();

        return height;
    }

    public boolean isImmersiveModeEnabled(Activity activity) {
        boolean returnValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Before KitKat immersive mode is never reported; on N and later, multi-window mode
            // disables it.
            returnValue = !activity.isInMultiWindowMode() && hasSoftNavigationBar();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            returnValue = hasSoftNavigationBar();
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    // Accessibility
    public AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isTalkbackEnabled() {
        // TalkBack is detected as accessibility enabled together with touch exploration, so other
        // accessibility services alone do not count.
        return getAccessibilityManager().isEnabled() && getAccessibilityManager().isTouchExplorationEnabled();
    }

}
