/*
 * Tests metered previews against StubServer's previews endpoint, keyed by the device id from
 * AnalyticsTracker. Each test first uses up previews for other articles over plain HTTP, then
 * opens the metered article and reports its page as finished. It then sleeps 15 s of real time so
 * the dwell timer fires, and polls either the server's quota or the article's view. With two
 * earlier previews, this article's own preview brings remainingPreviews to 0 and the page stays;
 * with three, the paywall replaces the page. Background work is awaited after each test.
 */
package com.gt.gtint.free.collectionview.paywall;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.auth.SignInSteps;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.collectionview.view.ArticleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeteringDwellManagerTest
{
	@After
	public void tearDown() throws Exception
	{
		CollectionActivityTest.awaitBackgroundWork();
	}

	/**
	 * J13: the metered article opened from its card (the device read two other articles this period)
	 * shows the preview toast once its page has loaded; after the dwell time its preview is counted,
	 * which uses up the quota, and the article, previewed in this period, stays readable.
	 */
	@Test
	public void dwellOnTheMeteredArticleCountsAPreview() throws Exception
	{
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		// The device id ties the server's quota to this installation, so the POSTs below count
		// against the same quota the app reads.
		final String uuid = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).getDeviceId();
		// Each call with an article name consumes one preview of it.
		previews(uuid, "other-one");
		previews(uuid, "other-two");

		final View article = openMeteredArticle(activity);
		final WebView page = SignInSteps.loadedPage(article);
		// The preview toast appears only once the page has been reported finished, which
		// openMeteredArticle has done.
		assertTrue(Start.runUntil(() -> ShadowToast.getLatestToast() != null));
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("You are reading a free preview from "));

		// the dwell timer waits on the JVM's clock (15 s on a phone), not on Robolectric's
		Thread.sleep(15000);
		// Both the count and the article's name are found by plain text search in the GET answer's
		// JSON.
		assertTrue(Start.runUntil(() -> previews(uuid, null).contains("\"remainingPreviews\":0")
				&& previews(uuid, null).contains("\"metered-article\"")));
		Start.settle(activity);
		// There must be no paywall prompt, and the very same WebView instance must still be the
		// loaded page, so the article was not replaced or reloaded.
		assertNull(SignInSteps.findText(article, "Already a subscriber? Sign in"));
		assertTrue(SignInSteps.loadedPage(article) == page);
	}

	/**
	 * J13: with the device's previews used up by other articles, the metered article, still readable by the
	 * app's quota of the launch, gives way to the paywall once the dwell's registration finds none left.
	 */
	@Test
	public void meteredArticleGivesWayToThePaywallWhenPreviewsRunOut() throws Exception
	{
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		final String uuid = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).getDeviceId();
		previews(uuid, "other-one");
		previews(uuid, "other-two");
		// A third earlier preview leaves the device none for this article.
		previews(uuid, "other-three");

		final View article = openMeteredArticle(activity);
		Thread.sleep(15000);
		assertTrue(Start.runUntil(() -> SignInSteps.findText(article, "Already a subscriber? Sign in") != null));
		// Once the paywall shows, no loaded web page remains in the article.
		assertNull(SignInSteps.loadedPage(article));
	}

	/** Opens the metered article from its card and tells its page's client that the page has finished. */
	private static View openMeteredArticle(CollectionActivity activity) throws Exception
	{
		CollectionActivityTest.openFromCard(activity, "A metered article", "metered-article");
		// A one-element array lets the lambda record its match, since it can only capture
		// effectively final locals.
		final View[] found = new View[1];
		assertTrue(Start.runUntil(() -> {
			for (ArticleView view : CollectionActivityTest.views(activity.getWindow().getDecorView(), ArticleView.class))
			{
				// A view counts only if it shows the title and has a loaded page; otherwise the
				// earlier match is kept, so the last match in tree order wins.
				found[0] = Start.visibleTexts(view).contains("A metered article") && SignInSteps.loadedPage(view) != null ? view : found[0];
			}
			return found[0] != null;
		}));
		final WebView page = SignInSteps.loadedPage(found[0]);
		// Robolectric loads no page: the web view's client is told it has finished
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		return found[0];
	}

	/** The device's quota on the server; with an article, a preview of it is consumed first. */
	private static String previews(String uuid, String article) throws Exception
	{
		// With no article this is a GET that only reads the quota; the uuid and article are
		// appended to the query unencoded.
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/entitlement/previews?projectId=sample-publication&uuid="
				+ uuid + (article != null ? "&article=" + article : "")).openConnection();
		if (article != null)
		{
			// The POST carries no body, since setDoOutput is never set; its parameters travel in
			// the query string.
			connection.setRequestMethod("POST");
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
			// The whole answer is read as one token, as in the sign-in test's helper.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
