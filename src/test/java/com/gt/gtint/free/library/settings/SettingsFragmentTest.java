/*
 * Drives the settings screen the way a user reaches it. A drawer tap on the main activity starts
 * SettingsActivity, the activity is built from that intent, and rows are clicked in its fragment's
 * list. Each opt-in click is checked in the default SharedPreferences and in the service held by
 * the app graph. Each link row is checked by the intent it starts. findText searches the view tree
 * for an exact text, and click maps a preference to its list row and clicks that row.
 */
package com.gt.gtint.free.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.push.PushService;
import com.gt.gtint.free.utils.PreferencesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/** J10: the drawer's Settings opens the settings; the opt-ins are saved, the links and the version shown. */
	@Test
	public void drawerSettingsSaveOptInsAndOpenLinks() throws Exception {
		StubServer.start();
		Activity main = Start.launch();
		// findText returns null when no view matches, so a missing menu entry ends here in a
		// NullPointerException.
		findText(main.getWindow().getDecorView(), main.getString(R.string.menu_settings)).performClick();
		Start.settle(main);
		// Robolectric records started activities instead of launching them. The intent is
		// therefore taken from the record and SettingsActivity is built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		Start.settle(activity);
		SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		click(fragment, PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
		// The getBoolean default is true, so reading false proves the click stored false and that
		// the key is not simply missing.
		assertFalse(preferences.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true));
		assertFalse(MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).isOptedIn());
		click(fragment, PreferencesService.PUSH_ENABLED_STATUS);
		assertFalse(preferences.getBoolean(PreferencesService.PUSH_ENABLED_STATUS, true));
		assertFalse(MainApplication.getApplication().getApplicationGraph().get(PushService.class).isUserOptedIn());

		// The link rows use a string resource as their preference key. Privacy policy must start a
		// VIEW intent for the stub server's privacy page.
		click(fragment, activity.getString(R.string.pref_privacy_policy));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8089/privacy.html", browser.getDataString());
		click(fragment, activity.getString(R.string.pref_acknowledgement));
		Intent acknowledgements = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcknowledgementActivity.class.getName(), acknowledgements.getComponent().getClassName());
		// Built and set up only to show that the acknowledgements activity starts from that intent
		// without throwing.
		Robolectric.buildActivity(AcknowledgementActivity.class, acknowledgements).setup();

		// The summary value is checked here. The lines below check that it is also visible on
		// screen.
		assertEquals("1.0.0", fragment.findPreference(activity.getString(R.string.pref_version)).getSummary());
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// The version row is below the fold (the theme adds dividers): scrolled to, as a user does.
		list.scrollListBy(list.getHeight());
		assertTrue(Start.visibleTexts(activity.getWindow().getDecorView()).contains("1.0.0"));
	}

	private static View findText(View root, String text) {
		// Whole-text, exact match. A TextView whose text merely contains the string is not
		// returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth-first search over the children in order, so the first match found in that order is
		// returned.
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the preference's row in the settings list, as a tap does. */
	private static void click(SettingsFragment fragment, String key) throws Exception {
		Preference preference = fragment.findPreference(key);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Identity comparison: the adapter's item must be the same Preference object that
			// findPreference returned.
			if (adapter.getItem(i) == preference) {
				// Goes through the list's item-click path, as a tap does, using that row's view,
				// position and id.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				// Lets posted work finish so the click's effect is visible to the next assertion.
				Start.settle(fragment.getActivity());
				return;
			}
		}
		// Thrown when the adapter has no row for the preference, for example when the key is not
		// in the settings.
		throw new AssertionError("No row for " + key);
	}
}
