/*
 * Base class for these Cordova plugins that, during initialize, takes the web view context from
 * the Cordova web view when its view is a DpsSystemWebView. Any other view type only logs an error
 * and leaves _dpsWebViewContext null, so subclasses call super.initialize first and check for
 * null.
 */
package com.gt.gtint.free.extensibility;

import android.view.View;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.webview.DpsSystemWebView;
import com.gt.gtint.free.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CQMCordovaPlugin extends CordovaPlugin
{
  /**
   * Stays null until initialize runs, and stays null if the view is not a DpsSystemWebView.
   */
  protected DpsWebViewContext _dpsWebViewContext = null;

  @Override
  public void initialize(CordovaInterface cordova_, CordovaWebView webView)
  {
    View view = webView.getView();
    if (view instanceof DpsSystemWebView) {
      _dpsWebViewContext = ((DpsSystemWebView)view).getDpsWebViewContext();
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. Instead it returned %s", view);
    }
  }
}
