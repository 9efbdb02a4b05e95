/*
 * Supplies the endpoint map for a configuration URL and keeps it both in memory and in the
 * ConfigurationPrefs shared preferences. getEndpoints fetches through refreshEndpoints when the
 * in-memory map is empty, and falls back to the stored copy through getCachedEndpoints if the
 * request fails. refreshEndpoints requests the viewer role, parses the reply with
 * ConfigurationParser and passes the map to setEndpoints. setEndpoints replaces the in-memory copy
 * and rewrites the preferences only when the map has changed.
 */
package com.gt.gtint.free.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.PerformanceLogger;
import com.gt.gtint.free.utils.SharedPreferencesFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ConfigurationService
{
  @Inject HttpUtils _httpUtils;
  @Inject ConfigurationParser _configParser;
  @Inject SharedPreferencesFactory _sharedPreferencesFactory;

  /**
   * An empty map means nothing is loaded yet. setEndpoints swaps in a new map object, so a caller
   * holding an earlier returned map keeps the old contents.
   */
  private Map<String, String> _endpoints = new ConcurrentHashMap<>();

  @Inject
  public ConfigurationService() { }

  public synchronized Map<String, String> getEndpoints(String configUrl) throws IOException
  {
    if (_endpoints.isEmpty()) {
      try {
        refreshEndpoints(configUrl);
      } catch (IOException e) {
        // A failed fetch is swallowed when stored endpoints can be loaded into _endpoints, and the
        // caller then gets the cached map; with nothing cached, the IOException propagates.
        if (getCachedEndpoints().isEmpty()) throw e;
      }
    }

    return _endpoints;
  }

  public Map<String, String> getCachedEndpoints()
  {
    if (_endpoints.isEmpty()) {
      SharedPreferences prefs =
        _sharedPreferencesFactory.getSharedPreferences(
          "ConfigurationPrefs",
          Context.MODE_PRIVATE);

      // Every entry in this preferences file is read as a string endpoint, because setEndpoints
      // writes only string values there.
      @SuppressWarnings("unchecked")
      Map<String, String> cachedEndpoints = (Map<String, String>)prefs.getAll();

      if (cachedEndpoints != null && !cachedEndpoints.isEmpty()) {
        _endpoints.putAll(cachedEndpoints);
      }
    }

    return _endpoints;
  }

  public synchronized void refreshEndpoints(String configUrl) throws IOException
  {
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
    if (MainApplication.isPerformance()) {
      PerformanceLogger.startTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + configUrl);
    }

    List<NameValuePair> endpointParams = new ArrayList<>();
    endpointParams.add(new NameValuePair("role", "viewer"));

    // For a base URL U, this requests U followed by /1? and the encoded role=viewer parameter.
    Request request = _httpUtils
      .createRequestBuilder()
      .url(configUrl + "/1?" + _httpUtils.encodeUrlParameters(endpointParams))
      .get()
      .build();

    Response response = _httpUtils.getHttpClient().newCall(request).execute();
    ResponseBody responseBody = response.body();
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
    if (MainApplication.isPerformance()) {
      PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + configUrl);
    }

    try {
      if (response.isSuccessful()) {
        setEndpoints(_configParser.parseViewerRoles(responseBody.byteStream()));
      } else {
        // A non-success status turns the body text into the IOException message, which
        // getEndpoints may then replace with cached data.
        throw new IOException(responseBody.string());
      }
    } finally {
      if (responseBody != null) {
        try {
          responseBody.close();
        } catch (IOException e) { }
      }
    }
  }

  private synchronized void setEndpoints(Map<String, String> endpoints)
  {
    // An equal map is a no-op that skips the preferences rewrite. An empty or null result throws
    // IllegalArgumentException, so the previous endpoints stay in place.
    if (endpoints == null || !endpoints.equals(_endpoints)) {

      if (endpoints == null || endpoints.isEmpty()) {
        throw new IllegalArgumentException("Endpoints shouldn't be null");
      }

      _endpoints = endpoints;

      final SharedPreferences prefs =
        _sharedPreferencesFactory.getSharedPreferences(
          "ConfigurationPrefs",
          Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = prefs.edit();
      // Clearing first drops names that are missing from the new map, so the stored copy matches
      // it exactly.
      editor.clear();
      for (Map.Entry<String, String> entry : _endpoints.entrySet()) {
        editor.putString(entry.getKey(), entry.getValue());
      }
      editor.apply();
    }
  }
}
