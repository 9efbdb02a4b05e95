/*
 * Tests web sign-in end to end. It starts StubServer, launches the app, opens the authentication
 * dialog and fetches the page its WebView last loaded. It then replays that page's sign-in form
 * over plain HttpURLConnection, resending the scraped hidden fields with each POST: first with a
 * wrong password, then with SignInSteps.PASSWORD. The redirect URL from the second answer is
 * handed to the WebView's client, as if the view had followed it. Finally it checks that the
 * dialog closes, and that signing out and in again brings up NativeAuthenticationFragment.
 */
package com.gt.gtint.free.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Html;
import android.webkit.WebView;

import com.gt.gtint.free.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewAuthenticationFragmentTest
{
	/**
	 * J11, web sign-in: the dialog opens the server's sign-in page; the page (posted as a browser would)
	 * refuses a wrong password and ends a right one with the aemm://auth redirect, which signs the reader in.
	 */
	@Test
	public void signsInThroughTheWebPage() throws Exception
	{
		// StubServer is started before the launch so the page fetched below and both POSTs have a
		// server to answer them.
		StubServer.start();
		final Activity activity = Start.launch();
		WebViewAuthenticationFragment.showAuthenticationDialog(activity);
		// The fragment is found by the tag it is shown under, and its _webViewAuth field is read
		// directly to reach the dialog's WebView.
		final WebView webView = ((WebViewAuthenticationFragment) activity.getFragmentManager()
				.findFragmentByTag("WebViewAuthenticationFragment"))._webViewAuth;
		// Robolectric's WebView renders nothing, so the page is fetched with a plain GET (form
		// null) from the URL the shadow recorded.
		final String page = http(shadowOf(webView).getLastLoadedUrl(), null);

		// Each hidden field becomes a name=value& pair; the trailing & lets the email and password
		// pairs be appended straight after.
		String form = "";
		// The pattern only matches inputs written with type, name and value in that order and in
		// double quotes; any other hidden input is left out of the form.
		final Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find())
		{
			// Html.fromHtml undoes the page's entity escaping before URL-encoding, so a value
			// written as a&amp;b in the HTML is sent as a%26b.
			form += hidden.group(1) + "=" + URLEncoder.encode(Html.fromHtml(hidden.group(2)).toString(), "UTF-8") + "&";
		}
		final String signInUrl = "http://127.0.0.1:8089/entitlement/signin";
		// A wrong password must come back as a page holding "password is wrong", not as a
		// redirect.
		assertTrue(http(signInUrl, form + "emailAddress=reader%40example.com&password=wrong").contains("password is wrong"));
		// The capture stops at the first double quote after url=, so the redirect's closing
		// attribute quote ends it.
		final Matcher redirect = Pattern.compile("url=([^\"]*)\"").matcher(http(signInUrl, form
				+ "emailAddress=reader%40example.com&password=" + SignInSteps.PASSWORD));
		assertTrue(redirect.find());
		assertTrue(redirect.group(1).startsWith("aemm://auth"));

		// The captured URL is still HTML-escaped, so it is unescaped before being passed to
		// shouldOverrideUrlLoading in place of the WebView following it.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Html.fromHtml(redirect.group(1)).toString());
		// The dialog's fragment disappearing shows that the client handled the redirect and closed
		// the dialog.
		assertTrue(Start.runUntil(() -> activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment") == null));
		SignInSteps.tapDrawerItem(activity, "Sign Out");
		// After signing out, Sign In is expected to open the native form rather than the web
		// dialog.
		SignInSteps.tapDrawerItem(activity, "Sign In");
		assertTrue(Start.runUntil(() -> activity.getFragmentManager().findFragmentByTag("NativeAuthenticationFragment") != null));
	}

	/** GET, or POST of the form body, as a browser does; the answer's text. */
	private static String http(String url, String form) throws Exception
	{
		// With form null nothing is written, so the connection stays a GET.
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null)
		{
			// setDoOutput(true) switches HttpURLConnection from GET to POST; the body is the
			// already URL-encoded form.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// With "\A" as the delimiter the whole stream is one token, so next() returns the full
		// body. An empty body makes next() throw NoSuchElementException, and an error status makes
		// getInputStream throw.
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
			return scanner.useDelimiter("\\A").next();
		}
	}
}
