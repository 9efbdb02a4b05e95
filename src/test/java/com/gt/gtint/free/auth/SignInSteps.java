/*
 * Helpers that drive the UI by what it shows. findText and find search a view tree depth first,
 * and tapDrawerItem opens the navigation drawer, clicks an entry and settles the app.
 * submitNativeSignIn fills the native sign-in dialog, found by its fragment tag, but does not
 * settle, so callers wait with Start.runUntil. loadedPage picks the web view that was asked to
 * load a URL.
 */
package com.gt.gtint.free.auth;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivityTest;

/**
 * Steps the sign-in, paywall and metering tests share: finding views by text and signing in
 * through the native dialog.
 */
public final class SignInSteps
{
	public static final String EMAIL = "reader@example.com";
	public static final String PASSWORD = "sample-password";

	private SignInSteps()
	{
	}

	/** The first visible view under root whose text is the given one, or null. */
	public static TextView findText(View root, String text)
	{
		if (root.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		// Whole-text, case-sensitive match; a view hidden by itself or by any ancestor is never
		// returned.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
		{
			return (TextView) root;
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				final TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the drawer, waits for its entry with the given text and taps it. */
	public static void tapDrawerItem(Activity activity, String text) throws Exception
	{
		final View decor = activity.getWindow().getDecorView();
		// without animation: the drawer's slide does not advance under the paused looper
		find(decor, DrawerLayout.class).openDrawer(Gravity.LEFT, false);
		if (!Start.runUntil(() -> findText(decor, text) != null))
		{
			// The message lists the visible texts, showing what the drawer held instead.
			throw new AssertionError("No drawer entry " + text + " in " + Start.visibleTexts(decor));
		}
		findText(decor, text).performClick();
		Start.settle(activity);
	}

	/** Fills in the shown native sign-in dialog and submits it. */
	public static View submitNativeSignIn(Activity activity, String email, String password) throws Exception
	{
		// Throws NullPointerException when no NativeAuthenticationFragment is showing.
		final View dialog = ((NativeAuthenticationFragment) activity.getFragmentManager()
				.findFragmentByTag("NativeAuthenticationFragment")).getView();
		// The password field is taken to be the third child of the username field's parent; a
		// change to that layout breaks this step.
		final EditText username = find(dialog, EditText.class);
		username.setText(email);
		((EditText) ((ViewGroup) username.getParent()).getChildAt(2)).setText(password);
		// the last row holds the buttons (the title reads "Sign In" too)
		findText(((ViewGroup) dialog).getChildAt(((ViewGroup) dialog).getChildCount() - 1), "Sign In").performClick();
		// Returned so the caller can look for the error text in the same dialog.
		return dialog;
	}

	/** The web view under the article view that has been told to load a page (Robolectric loads none), or null. */
	public static WebView loadedPage(View articleView)
	{
		for (WebView webView : CollectionActivityTest.views(articleView, WebView.class))
		{
			// Robolectric records the URL a WebView was told to load, even though nothing is
			// fetched.
			if (org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl() != null)
			{
				return webView;
			}
		}
		return null;
	}

	static <T> T find(View root, Class<T> type)
	{
		// Unlike findText, this ignores visibility and may return root itself.
		if (type.isInstance(root))
		{
			return type.cast(root);
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				final T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
