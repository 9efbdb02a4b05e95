package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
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
		Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class)
				.putExtra(CollectionViewUtils.EXTRA_PHONEGAP_SERVER, "127.0.0.1:" + StubServer.PORT);
		Activity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		Start.settle(activity);
		final WebView webView = findWebView(activity.getWindow().getDecorView());
		assertEquals(StubServer.BASE_URL + "/edge/publication/sample-publication/article/free-html/index.html",
				shadowOf(webView).getLastLoadedUrl());
	}

	private static WebView findWebView(View root) {
		if (root instanceof WebView) {
			return (WebView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
