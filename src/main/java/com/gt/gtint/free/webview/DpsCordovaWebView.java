/*
 * Cordova web view contract adding the operations DpsAbstractWebView drives: loading and unloading
 * by URI, resume and pause, layout params, scroll listeners and access to its
 * DpsSystemWebViewClient.
 */
package com.gt.gtint.free.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

/**
 * DpsCordovaWebView interface.
 */


public interface DpsCordovaWebView extends CordovaWebView{

	public void unloadContent();
	public boolean loadContent(String uri);
	public void onResume();
	public void onPause();
	public void setLayoutParams(ViewGroup.LayoutParams params);
	public void addScrollListener(DpsAbstractWebView.ScrollListener listener);
	public void removeScrollListener(DpsAbstractWebView.ScrollListener listener);
	public DpsSystemWebViewClient getWebViewClient();
}
