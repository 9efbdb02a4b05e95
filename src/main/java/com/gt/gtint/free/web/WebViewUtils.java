/*
 * Singleton helper that prepares a WebView for viewing. It enables DOM storage, databases and
 * JavaScript, then either turns the app cache on under the application cache directory or turns it
 * off and loads without cache.
 */
package com.gt.gtint.free.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gt.gtint.free.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{
	@Inject
	public WebViewUtils()
	{
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	public void applyViewerConfig(final WebView webView, final boolean useCache)
	{
		final WebSettings webSettings = webView.getSettings();

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		
		if (useCache)
		{
			webSettings.setAppCachePath(MainApplication.getApplication().getCacheDir().getAbsolutePath());
			webSettings.setAppCacheEnabled(true);
		}
		else
		{
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setAppCacheEnabled(false);
		}

		// Only the FLAG_DEBUGGABLE bit decides this, so non-debuggable builds leave remote content
		// debugging unchanged here.
		if ((MainApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
