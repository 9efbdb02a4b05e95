/*
 * Answers the "getApplicationInfo" and "watchApplicationInfo" calls from the web layer. initialize
 * runs the base setup and then reads the package info of the collection's activity once. execute
 * only reads that cached value. If the web view context is missing or the package lookup fails,
 * _packageInfo stays null, and execute then handles "getApplicationInfo" as an unsupported action.
 */
package com.gt.gtint.free.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CollectionViewExt ref impl for "application" WebAPI.
 */
public class CQMApplication extends CQMCordovaPlugin
{
  /**
   * Cached once in initialize; null means execute cannot serve getApplicationInfo.
   */
  private PackageInfo _packageInfo = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView)
  {
    super.initialize(cordova, webView);

    if (_dpsWebViewContext != null) {
      CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
      Activity collectionActivity = collectionContext.getActivity();

      try {
        // Flag 0 asks the package manager for the basic package fields only, which is enough for
        // packageName and versionName.
        _packageInfo = collectionActivity.getPackageManager().getPackageInfo(collectionActivity.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
      }
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
    }
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
  {
    boolean isValidAction = true;
    // When _packageInfo is null this test fails and the call falls through to the unsupported
    // branch, so the caller gets false instead of a partial object.
    if ("getApplicationInfo".equals(action) && _packageInfo != null) {
      DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");
      JSONObject obj = new JSONObject();
      obj.put("id", _packageInfo.applicationInfo.packageName);
      obj.put("version", _packageInfo.versionName);
      // "runtimeVersion" is the viewer's own version, separate from the app's versionName.
      obj.put("runtimeVersion", MainApplication.getViewerVersion());
      callbackContext.success(obj);
    } else if ("watchApplicationInfo".equals(action)) {
      DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");
      // Keep the callback open so a result could be sent later; none is sent at present.
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
      isValidAction = false;
    }

    // Returning false tells Cordova the action was not handled.
    return isValidAction;
  }
}
