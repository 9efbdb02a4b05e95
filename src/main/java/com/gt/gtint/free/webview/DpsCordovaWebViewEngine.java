/*
 * Cordova web view engine contract that mirrors DpsCordovaWebView's extra operations one for one:
 * content loading and unloading, resume and pause, layout params, scroll listeners and client
 * lookup.
 */
package com.gt.gtint.free.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

/**
 * DpsCordovaWebViewEngine interface.
 */


public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine {

	public void unloadContent();
	public boolean loadContent(String uri);
	public void onResume();
	public void onPause();
	public void setLayoutParams(ViewGroup.LayoutParams params);
	public void addScrollListener(DpsAbstractWebView.ScrollListener listener);
	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener);
	public DpsSystemWebViewClient getWebViewClient();

}
