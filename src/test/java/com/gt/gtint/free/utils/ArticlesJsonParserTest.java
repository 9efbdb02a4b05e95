/*
 * Starts the collection screen with the dev-server extra pointing at the stub server and checks
 * that the first web view loads the article that the server's article list names, at the URL built
 * from the server's base.
 */
package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.collectionview.controller.CollectionViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticlesJsonParserTest {

	/** J17: the phonegapServer extra opens the dev server's articles (its articles.json). */
	@Test
	public void phonegapServerExtraLoadsDevServerArticles() throws Exception {
		StubServer.start();
		// The extra is host and port only, with no scheme, built from the stub server's fixed
		// port.
		Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class)
				.putExtra(CollectionViewUtils.EXTRA_PHONEGAP_SERVER, "127.0.0.1:" + StubServer.PORT);
		Activity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		// The article list is fetched and its first article loaded before settle returns, so the
		// web view's last URL can be read right away.
		Start.settle(activity);
		// Takes the first WebView found under the decor view.
		final WebView webView = CollectionActivityTest.views(activity.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(StubServer.BASE_URL + "/edge/publication/sample-publication/article/free-html/index.html",
				shadowOf(webView).getLastLoadedUrl());
	}
}
