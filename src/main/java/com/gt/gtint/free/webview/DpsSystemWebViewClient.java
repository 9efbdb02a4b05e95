/*
 * Extends Cordova's SystemWebViewClient so a web view can resolve links against the content's
 * shared resources, handle navto and goto links through the collection's NavigationController,
 * serve plugin JavaScript from the app assets, and inject bridge scripts into loaded pages. The
 * constructor injects dependencies from the application graph, then reads them to decide whether
 * Cordova plugins get a say and to seed the scale factor. Navigation requests are posted to the UI
 * thread through ThreadUtils, because shouldInterceptRequest is called off the UI thread.
 * onScaleChanged records the first and current zoom scale for the two getters.
 */
package com.gt.gtint.free.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.ExtensibilityUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

/***
 * This class is to emulate WebView client to support Cordova
 * <p/>
 * It overrides the WebViewClient's shouldOverrideUrlLoading, shouldInterceptRequest etc so we can
 * emulate protocol requests from web pages.
 */
public class DpsSystemWebViewClient extends SystemWebViewClient {

  // Injected dependencies
  @Inject DeviceUtils _deviceUtils;
  @Inject DpsPluginJSInterceptor _dpsPluginJSInterceptor;
  @Inject ExtensibilityUtils _extensibilityUtils;
  @Inject NetworkUtils _networkUtils;
  @Inject SharedResourceUtils _sharedResourceUtils;
  @Inject ThreadUtils _threadUtils;

  /**
   * Either context may be null; a null content context turns off shared resource conversion and
   * makes shouldInterceptRequest return null after the plugin steps.
   */
  private final CollectionContext _collectionContext;
  private final DynamicContentContext _contentContext;
  private final boolean _extensibilityEnabled;
  private final boolean _isMigrated;

  /**
   * NaN means no onScaleChanged call has arrived yet; _initialScaleFactor is set only by the first
   * such call.
   */
  private float _initialScaleFactor = Float.NaN;
  private float _scaleFactor = Float.NaN;

  public DpsSystemWebViewClient(DpsSystemWebViewEngine parentEngine, CollectionContext panelContext, DynamicContentContext contentContext, boolean isMigrated) {

    super(parentEngine);
    // Injection has to come before the next lines, which read _extensibilityUtils and
    // _deviceUtils.
    MainApplication.getApplication().getApplicationGraph().inject(this);

    _collectionContext = panelContext;
    _contentContext = contentContext;
    _isMigrated = isMigrated;
    // Without a content context, extensibility defaults to on, so Cordova plugins are consulted.
    _extensibilityEnabled = (_contentContext != null) ? _extensibilityUtils.isExtensibilityEnabled(_contentContext.getDynamicContent()) : true;
    // Until the page zooms, the reported scale equals the device density, for example 2.0 on a
    // density-2 screen.
    _scaleFactor = _deviceUtils.getDeviceDensity();
  }

  /**
   * When user navigates to the link contained in web-view, check if the link has any shared
   * resource and load that resource.
   *
   * @param webView The Android WebView
   * @param httpRequest The URL being loaded
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String httpRequest) {

    boolean res = false;

    Uri newUri = Uri.parse(httpRequest);

    if (_contentContext != null) {
      newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(),
          _contentContext.getSharedResources(), Uri.parse(httpRequest));
    }

    // Returning true stops the WebView from loading the URL; an unresolvable URI is blocked here
    // and never reaches Cordova or the navto/goto checks below.
    if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
      res = true; // override URL loading if the URI is not resolvable (file, http, or from shared resources).
    } else if (_extensibilityEnabled) {
      // delegate handling of URLs to parent to give plugins a chance at overriding loading of resources
      res = super.shouldOverrideUrlLoading(webView, newUri.toString());
    }

    // The scheme test uses the original request, not the converted URI; a navto or goto link is
    // posted to the UI thread and reported as overridden so the WebView does not try to load it.
    if (!res && _collectionContext != null) {
      final NavigationController navController = _collectionContext.getNavigationController();
      final Uri uriToOverride = Uri.parse(httpRequest);
      if ("navto".equalsIgnoreCase(uriToOverride.getScheme())) {
        _threadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            navController.handleNavToUri(uriToOverride);
          }
        });
        res = true; // override URL loading if we handled the scheme.
      }
      if ("goto".equalsIgnoreCase(uriToOverride.getScheme())) {
        _threadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            navController.handleGoToUri(uriToOverride);
          }
        });
        res = true; // override URL loading if we handled the scheme.
      }
    }

    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %b for: %s", res, httpRequest);

    return res;
  }

  /**
   * WebViewClient will call this method every time the web-view needs to load up a URL
   *
   * @param webView The Android WebView
   * @param request The request that the webview needs to process
   */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                    String request) {

    // Order of precedence: Cordova plugins, then plugin JavaScript bundled in the assets, then
    // shared resources of the content; a null result lets the WebView fetch the URL itself.
    WebResourceResponse response = null;

    if (_extensibilityEnabled) {
      response = super.shouldInterceptRequest(webView, request);

      if (response != null) {
        // Here we allow cordova plugins take priority over our own javascript
        return response;
      }

      /*
       * Serve plugin JS from the assets; fall through if the file is NOT found.
       */
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(request);
      // Only URLs with a js extension are looked up; getPluginJSAssetPath returns null when no
      // bundled file matches, and a failed asset open falls through to the shared-resource steps.
      if (fileExtension.equalsIgnoreCase("js")) {
        String assetJSPath = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);
        if (assetJSPath != null) {
          try {
            String mimeType = _sharedResourceUtils.getMimeType(assetJSPath);
            InputStream is = webView.getContext().getAssets().open(assetJSPath);
            // The asset stream is handed to the WebView to read; it is not closed here.
            response = new WebResourceResponse(mimeType, "UTF-8", is);
            return response;
          } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PLUGIN, "%s is NOT loaded", assetJSPath);
          }
        }
      }
    }

    // Without a content context nothing below can resolve, so the WebView loads the request on its
    // own.
    if (_contentContext == null) {
      DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
      return null;
    }

    final NavigationController navController = _collectionContext.getNavigationController();

    final Uri uri = Uri.parse(request);

    // Unlike shouldOverrideUrlLoading, a navto or goto request is only scheduled here; the method
    // still goes on to look for a shared resource and may return null.
    if ("navto".equalsIgnoreCase(uri.getScheme())) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          navController.handleNavToUri(uri);
        }
      });
    }

    if ("goto".equalsIgnoreCase(uri.getScheme())) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          navController.handleGoToUri(uri);
        }
      });
    }

    Uri newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(),
        _contentContext.getSharedResources(), uri);

    // Compared by reference: only when convertSharedResourceUri returns a different Uri object is
    // the request treated as mapped to a local file, whose path is opened directly.
    if (newUri != uri) {
      String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
      try {
        final File file = new File(newUri.getPath());

        InputStream is = new BufferedInputStream(new FileInputStream(file));

        if (is != null) {
          response = new WebResourceResponse(mimeType, "UTF-8", is);
        }
      } catch (FileNotFoundException e) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
      }
    }

    // setResponseHeaders exists from API 21; the no-store header keeps the WebView from caching
    // the file served here.
    if (response != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
        response.setResponseHeaders(headersMap);
      } catch (IllegalStateException e) {
        DpsLog.e(DpsLogCategory.WEBVIEW, e, "Unable to set response header to prevent resource caching.");
      }
    }

    return response;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
    super.onPageStarted(webView, str, bitmap);
    // about:blank loads get no logging or script injection; the early event bridge is injected at
    // page start only for migrated content.
    if (!str.equals("about:blank")) {
      DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", str);

      // adobe_event_bridge_early.js
      if (_isMigrated) {
        String webDir = (_isMigrated) ? "webview_migrated" : "webview_jupiter";
        String fileLocation = webDir + File.separator + "adobe_event_bridge_early.js";
        String fileAsString = readFile(webView, fileLocation);
        injectJavascript(webView, fileAsString);
      }
    }
  }

  @Override
  public void onPageFinished(WebView webView, String str) {
    // Scripts go in a fixed order: event bridge, DOM walker, then the shared new-window script,
    // after which the DpsSystemWebView is told the page is done; the cast requires this client to
    // be attached to a DpsSystemWebView.
    super.onPageFinished(webView, str);

    DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", str);
    if (!str.equals("about:blank")) {
      // Migrated content reads its scripts from webview_migrated, other content from
      // webview_jupiter; the new-window script comes from webview_shared in both cases.
      String webDir = (_isMigrated) ? "webview_migrated" : "webview_jupiter";

      // adobe_event_bridge.js
      String fileLocation = webDir + File.separator + "adobe_event_bridge.js";
      String fileAsString = readFile(webView, fileLocation);
      injectJavascript(webView, fileAsString);

      // adobedps_walk_dom_elements.js
      fileLocation = webDir + File.separator + "adobedps_walk_dom_elements.js";
      fileAsString = readFile(webView, fileLocation);
      injectJavascript(webView, fileAsString);

      // adobedps_new_windows.js
      fileLocation = "webview_shared/adobedps_new_windows.js";
      fileAsString = readFile(webView, fileLocation);
      injectJavascript(webView, fileAsString);

      ((DpsSystemWebView) webView).onPageFinished();
    }
  }

  /**
   * Calls the page's window.onAppear handler if the page defines one; pages without it are
   * unaffected.
   */
  public void dispatchOnAppear(WebView webView) {
    String lifecycleEvent = "(function() {\n" +
        "    if (window.onAppear) { window.onAppear(); }\n" +
        "})();";
    injectJavascript(webView, lifecycleEvent);
  }

  public void dispatchOnDisappear(WebView webView) {
    String lifecycleEvent = "(function() {\n" +
        "    if (window.onDisappear) { window.onDisappear(); }\n" +
        "})();";
    injectJavascript(webView, lifecycleEvent);
  }

  @Override
  public void onScaleChanged(WebView webView, float oldScale, float newScale) {
    DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] DpsSystemWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", hashCode(), oldScale, newScale, _initialScaleFactor);
    // Only the first scale event sets the initial value: with events 2.0 then 3.5, the initial
    // factor stays 2.0 and the current one becomes 3.5.
    if (Float.isNaN(_initialScaleFactor)) {
      _initialScaleFactor = newScale;
    }
    _scaleFactor = newScale;
  }

  public float getScaleFactor() {
    return _scaleFactor;
  }

  /**
   * Before any scale event, falls back to the device density, the same value _scaleFactor is
   * seeded with.
   */
  public float getInitialScaleFactor() {
    return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
  }

  private void injectJavascript(final WebView webView, String js) {
    // evaluateJavascript runs the script asynchronously, and its result is discarded because the
    // callback is null.
    webView.evaluateJavascript(js, null);
  }

  /**
   * Reads a UTF-8 asset into a string; returns null and logs when the asset cannot be opened or
   * read, and the Closer closes the stream in every case.
   */
  private String readFile(WebView webView, String location) {
    String fileAsString = null;
    final Closer closer = Closer.create();
    try {
      final InputStream in = closer.register(webView.getContext().getAssets().open(location));
      fileAsString = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", location);
    } finally {
      try {
        closer.close();
      } catch (IOException ignore) {
      }
    }
    return fileAsString;
  }

}
