/*
 * Binds Cordova's SystemWebViewEngine to a DpsSystemWebView so the app's own web view takes part
 * in Cordova's engine init. The constructor hands itself to the view through initEngine, and the
 * DpsCordovaWebViewEngine methods then forward content loading, lifecycle, layout and scroll
 * listeners straight to that view.
 */
package com.gt.gtint.free.webview;

import android.view.ViewGroup;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

/***
 * We override the WebView engine so we can hook into the framework's engine init cycle and
 * use our own customized WebView.
 */
public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine {

  private final DpsSystemWebView _dpsSystemWebView;

  public DpsSystemWebViewEngine(DpsSystemWebView __dpsSystemWebView, CordovaPreferences __preferences) {
    super(__dpsSystemWebView, __preferences);
    DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init");
    // The view is wired to this engine before the field is assigned, so any forwarding method
    // reached during initEngine would find _dpsSystemWebView still null.
    __dpsSystemWebView.initEngine(this);
    DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done");
    _dpsSystemWebView = __dpsSystemWebView;
  }

  @Override
  public boolean loadContent(String url) {
    return _dpsSystemWebView.loadContent(url);
  }

  @Override
  public void unloadContent() {
    _dpsSystemWebView.unloadContent();
  }

  @Override
  public void onResume() {
    _dpsSystemWebView.onResume();
  }

  @Override
  public void onPause() {
    _dpsSystemWebView.onPause();
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    _dpsSystemWebView.setLayoutParams(params);
  }

  @Override
  public void addScrollListener(DpsAbstractWebView.ScrollListener listener) {
    _dpsSystemWebView.addScrollListener(listener);
  }

  @Override
  public void removeScrollListener(DpsAbstractWebView.ScrollListener listener) {
    _dpsSystemWebView.removeScrollListener(listener);
  }

  /**
   * The client is owned by the web view, not stored in the engine.
   */
  @Override
  public DpsSystemWebViewClient getWebViewClient() {
    return _dpsSystemWebView.getDpsWebViewClient();
  }

  public DpsSystemWebView getWebView() {
    return _dpsSystemWebView;
  }

}
