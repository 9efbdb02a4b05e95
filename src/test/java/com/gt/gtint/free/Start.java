/*
 * Drives the app end to end under Robolectric and serves as a helper for the other tests. launch
 * builds the launcher activity through create, start and resume. settle and runUntil pump the main
 * looper in 50 ms steps while background threads keep working, and visibleTexts walks the view
 * tree to read what the screen shows. The start test prints that text for the activity and for any
 * dialog shown over it.
 */
package com.gt.gtint.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The start command (mvn -B -q test -Dtest=Start): starts the stand-in server, launches the app through
 * its launcher intent and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Setting the system property start.log also sends Robolectric's captured log to standard
		// output.
		if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start();
		Activity activity = launch();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		for (String text : visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		// Only the most recent dialog is printed, and only while it is still showing.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it:");
			for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
	}

	/** Launches the manifest's MAIN/LAUNCHER activity and runs the app until its screen settles. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// If the manifest had no launcher activity, getLaunchIntentForPackage would return null
		// and this line would throw.
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle(activity);
		return activity;
	}

	/** Runs the main looper, with the app's background threads going on, until the screen's texts stop changing. */
	public static void settle(Activity activity) throws InterruptedException {
		List<String> last = null;
		// The first pass always resets stable, because last starts as null. So a settle takes at
		// least 11 passes (about 0.55 s) and stops after 10 equal reads in a row or after 300
		// passes (about 15 s). Hitting the limit returns silently.
		for (int stable = 0, i = 0; stable < 10 && i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			List<String> texts = visibleTexts(activity.getWindow().getDecorView());
			stable = texts.equals(last) ? stable + 1 : 0;
			last = texts;
		}
	}

	/** Runs the main looper, with the app's background threads going on, until the condition holds (at most 15 s). */
	public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked right after idling, so one that already holds returns
			// before any sleep; the method gives false after 300 checks.
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the visible text views, in view-tree order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, and text views with empty text are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
