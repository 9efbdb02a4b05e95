/*
 * Handles a single action, "getDeviceInfo", and replies with {"class": "Tablet"} or {"class":
 * "Phone"} depending on MainApplication.isTablet(). It ignores args and returns false for any
 * other action.
 */
package com.gt.gtint.free.extensibility.device;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMDevice extends CQMCordovaPlugin
{
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
  {
    boolean isValidAction = true;

    if ("getDeviceInfo".equals(action)) {
      JSONObject deviceInfoObj = new JSONObject();
      deviceInfoObj.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");
      callbackContext.success(deviceInfoObj);
    } else {
      isValidAction = false;
    }

    return isValidAction;
  }
}
