/*
 * Opens the HTML article from the start page in a Robolectric WebView, plays the page's side of
 * the Cordova bridge by hand, and reads what native code sends back. openHtmlArticle must run
 * first. It stores the WebView and the secret returned by the gap_init prompt. exec passes that
 * secret on every call, together with a fresh callback id. exec calls the bridge object's exec
 * method by reflection, drains the main looper, and returns the last evaluated script only if that
 * script names the call's callback id.
 */
package com.gt.gtint.free.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.webview.DpsSystemWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import stubs.StubServer;

/**
 * The HTML article that a card of the start page opens loads its index.html, and with extensibility on, its
 * page reaches the plug-ins of res/xml/config.xml the way cordova.js does: the gap_init handshake,
 * then _cordovaNative.exec; the answers come back as cordova.callbackFromNative calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CQMCordovaPluginTest {
	private DpsSystemWebView _webView;
	/**
	 * Secret parsed from the gap_init answer, or -1 when the answer is empty. Every exec call
	 * passes it.
	 */
	private int _secret;
	/**
	 * One counter is shared by all services, so callback ids stay unique within a test. For
	 * example, application1 followed by device2.
	 */
	private int _callId;

	private void openHtmlArticle(boolean extensibility) throws Exception {
		StubServer.start();
		if (extensibility) {
			// The developer switch that PreferencesService reads from the default preferences.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("EnableExtensibility", true).commit();
		}
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "A free HTML article", "free-html");
		final View decor = activity.getWindow().getDecorView();
		// Polls until a DpsSystemWebView with a loaded URL exists. The condition stores that view
		// in _webView as a side effect.
		assertTrue(Start.runUntil(() -> (_webView = find(decor)) != null));
		String url = shadowOf(_webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///") && url.endsWith("/index.html"));
		// The result's listener does nothing. Only the string that the chrome client writes into
		// the result is read.
		JsPromptResult result = new JsPromptResult(r -> { });
		// Sends the prompt that cordova.js sends, with the default text gap_init:, straight to the
		// chrome client.
		shadowOf(_webView).getWebChromeClient().onJsPrompt(_webView, "file://", "", "gap_init:", result);
		_secret = result.getStringResult().isEmpty() ? -1 : Integer.parseInt(result.getStringResult());
	}

	private static DpsSystemWebView find(View view) {
		for (DpsSystemWebView webView : CollectionActivityTest.views(view, DpsSystemWebView.class)) {
			// Only a WebView that has loaded a URL counts, so views that exist but never loaded
			// anything are skipped.
			if (shadowOf((WebView) webView).getLastLoadedUrl() != null) {
				return webView;
			}
		}
		return null;
	}

	/** The page's cordova.exec(service, action, args): returns the callback the native side answered with, or null. */
	private String exec(String service, String action, String args) throws Exception {
		Object bridge = shadowOf(_webView).getJavascriptInterface("_cordovaNative");
		// Found by its exact signature: an int secret followed by four strings (service, action,
		// callback id, arguments). This matches the order used in invoke below.
		Method exec = bridge.getClass().getMethod("exec", int.class, String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		String callbackId = service + ++_callId;
		exec.invoke(bridge, _secret, service, action, callbackId, args);
		// Idling the main looper runs anything the call posted there, so a reply sent that way has
		// been evaluated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(_webView).getLastEvaluatedJavascript();
		// Only a script that quotes this call's id counts. If an older reply is still the last
		// evaluated script, the method returns null.
		return js != null && js.contains("\"" + callbackId + "\"") ? js : null;
	}

	@Test
	public void htmlArticleLoadsWithoutPluginsUnlessExtensibilityIsOn() throws Exception {
		openHtmlArticle(false);
		// When the page has loaded, the viewer's scripts are read from the assets and go in.
		shadowOf(_webView).getWebViewClient().onPageFinished(_webView, shadowOf(_webView).getLastLoadedUrl());
		// A WEBVIEW log line starting with "Cannot read" means one of the viewer's script assets
		// failed to load.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WEBVIEW")) {
			assertFalse(item.msg, item.msg.startsWith("Cannot read"));
		}
		// The sample article is not trusted content: no plug-in answers.
		String js = exec("application", "getApplicationInfo", "[]");
		// Both a null reply and a reply without ",true," pass. These tests treat ",true," as the
		// mark of a successful answer.
		assertTrue(js, js == null || !js.contains(",true,"));
	}

	@Test
	public void applicationAndDevicePluginsAnswerWithTheAppsValues() throws Exception {
		openHtmlArticle(true);
		String app = exec("application", "getApplicationInfo", "[]");
		assertTrue(app, app.contains("\"id\":\"com.gt.gtint.free\"") && app.contains(",true,"));
		String device = exec("device", "getDeviceInfo", "[]");
		assertTrue(device, device.contains("\"class\":\"Phone\""));
	}

	@Test
	public void userPluginAnswersAndReachesAuthentication() throws Exception {
		openHtmlArticle(true);
		String info = exec("user", "getUserInfo", "[]");
		assertTrue(info, info.contains("\"isAuthenticated\":false"));
		// Not signed in: sign-in UI opens, sign-out is refused (invalid authentication state, 12).
		assertTrue(exec("user", "launchSignInUX", "[]").contains(",true,"));
		assertTrue(exec("user", "signOut", "[]").contains("[12]"));
		// A bad argument answers its error code (10).
		assertTrue(exec("user", "setAuthToken", "[\"\"]").contains("[10]"));
	}

	@Test
	public void eleventhTokenCallWithinAMinuteAnswersQuotaError() throws Exception {
		openHtmlArticle(true);
		// Ten refreshSignIn calls in a row all stay under the quota. The eleventh, made in the
		// same minute, must answer code 42.
		for (int i = 0; i < 10; i++) {
			String js = exec("user", "refreshSignIn", "[]");
			assertTrue(js, !js.contains("[42]"));
		}
		String js = exec("user", "refreshSignIn", "[]");
		assertTrue(js, js.contains("[42]"));
		// The quota answer must not also carry the success mark ",true,".
		assertEquals(-1, js.indexOf(",true,"));
	}
}
