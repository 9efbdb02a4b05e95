package com.gt.gtint.free.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gt.gtint.free.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Static navigation helpers for the Preflight screens, plus the preference and extra keys they
 * share.
 */
public class PreflightNavigator {

    // Application shared preference to store the selected project orientation.
    public static final String ORIENTATION_KEY = "PreflightOrientation";
    // Application shared preference to store the selected project id.
    public static final String PUBLICATION_KEY = "PreflightPublication";

    public enum NavigationDetails {
        FINISH,
        FINISH_AND_REMOVE_TASK,
        CLEAR_TOP,
        NEW_TASK,
        ADJACENT
    }

    /**
     * With no details given, the activity is started without animation and the current one stays
     * open.
     */
    private static void launchActivity(Activity currentActivity, Class<?> newActivityClass,
                                       NavigationDetails... navigationDetails) {
        Context appContext = currentActivity.getApplicationContext();

        // Create an intent to launch the other activity from the current.
        Intent intent = new Intent(appContext, newActivityClass);

        // Launch the new activity without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Convert the navigation details into a list so that we can search it. NavigationDetails
        // is a convenience, rather than have one method called launchActivity that relies on a bunch
        // of flags being set correctly by all callers, a single point of success.
        List<NavigationDetails> navDetailsList = Arrays.asList(navigationDetails);

        if (navDetailsList.contains(NavigationDetails.CLEAR_TOP)) {
            // Use clear top flag may be needed to save back stack, to ensure that the
            // activity does not appear multiple times within the same task. This may be necessary,
            // if it is launched twice e.g. due to rapid taps on a navigation control.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (navDetailsList.contains(NavigationDetails.NEW_TASK)) {
            // Add the new task flag to flag that the activity should run in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Below API 24 ADJACENT is silently ignored.
        if (navDetailsList.contains(NavigationDetails.ADJACENT) &&
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Ensure that the new activity is adjacent to the current.
            // Available in API 24, so we need to call only if supported.
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }

        // Launch the new activity
        currentActivity.startActivity(intent);

        // If required, close the current activity
        if (navDetailsList.contains(NavigationDetails.FINISH) ||
                navDetailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            // When both finish options are given, remove-task wins. Below API 21 it falls back to
            // a plain finish.
            if (navDetailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) &&
                    android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Remove task behaviour introduced in API 21 (Android 5.0), so need to call only
                // if supported, to avoid NoSuchMethodError
                currentActivity.finishAndRemoveTask();
            } else {
                currentActivity.finish();
            }
        }
    }

    /**
     * Opens the PreFlight feature's login activity
     * @param origin the activity requesting navigation
     */
    public static void goToLoginActivity(Activity origin) {
        // Clears activities above the login screen and closes the current one.
        launchActivity(origin, PreflightLoginActivity.class,
                NavigationDetails.CLEAR_TOP,
                NavigationDetails.FINISH);
    }

    /**
     * Opens the PreFlight feature's drawer/navigation activity
     * @param origin the activity requesting navigation
     */
    public static void goToDrawerActivity(Activity origin) {
        // When leaving a collection activity, finish and remove its task rather than only
        // finishing the activity.
        if (origin instanceof CollectionActivity) {

            // The SDK check must come first, because isInMultiWindowMode exists only from API 24
            // and && short-circuits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && origin.isInMultiWindowMode()) {
                // In multi-window mode, open the drawer activity in an adjacent window.
                launchActivity(origin, PreflightDrawerActivity.class,
                        NavigationDetails.CLEAR_TOP,
                        NavigationDetails.FINISH_AND_REMOVE_TASK,
                        NavigationDetails.ADJACENT);
            } else {
                launchActivity(origin, PreflightDrawerActivity.class,
                        NavigationDetails.CLEAR_TOP,
                        NavigationDetails.FINISH_AND_REMOVE_TASK);
            }
        } else {
            // Any other origin is simply finished, keeping its task.
            launchActivity(origin, PreflightDrawerActivity.class,
                    NavigationDetails.CLEAR_TOP,
                    NavigationDetails.FINISH);
        }
    }

    /**
     * Opens the PreFlight profile activity
     * @param origin the activity requesting navigation
     */
    public static void goToProfileActivity(Activity origin) {
        // No details are passed, so the profile opens above the origin, which stays on the back
        // stack.
        launchActivity(origin, PreflightProfileActivity.class);
    }

    /**
     * Opens the PreFlight collection view activity
     * Adjacent adds 'adjacency' into split view (i.e if the current activity is in split view,
     * the adjacent flag will open the new activity next to it, otherwise it will open below it)
     * @param origin the activity requesting navigation
     * @param publicationId the id of the publication we are about to load
     * @param orientation the orientation of the publication we are about to load
     */
    public static void goToCollectionActivity(Activity origin, String publicationId, String orientation) {

        // Unlike launchActivity, this builds the intent from the origin activity and never
        // finishes it.
        Intent intent = new Intent(origin, CollectionActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Add the new task flag to flag that the activity should run in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Where supported, ask for the new activity to be launched adjacent to the current one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LAUNCH_ADJACENT only takes effect together with NEW_TASK, so the two flags must stay
            // together.
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }

        // Pass the publication id and orientation to the collection activity.
        intent.putExtra(PUBLICATION_KEY, publicationId);
        // The extras reuse the preference key names that showRevokeAccessPrompt clears.
        intent.putExtra(ORIENTATION_KEY, orientation);

        // Launch the new activity
        origin.startActivity(intent);
    }
}
