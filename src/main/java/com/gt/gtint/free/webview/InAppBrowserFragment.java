/*
 * Hosts one full-size WebView that loads the "url" extra of the hosting activity's intent. Before
 * loading, it looks up the article or dynamic banner and the shared resources the intent names. It
 * hands them to a client made by the injected factory, and wraps that client in BrowserClient,
 * which first diverts links with a non-web scheme to other apps. The WebView exists only between
 * onCreateView and onDestroyView, and the lifecycle callbacks pause, resume and destroy it along
 * with the fragment. goBack lets the host step back through the page history.
 */
package com.gt.gtint.free.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.utils.ExternalIntentHandler;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.web.WebViewUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The in-app browser: shows the intent's "url" in a web view, resolving shared resources of the
 * article or dynamic banner it was opened from ("articleId" / "dynamicBannerId",
 * "sharedResourceIds"). Links the web view cannot show are handed to other apps.
 */
public class InAppBrowserFragment extends Fragment {
    @Inject WebViewUtils _webViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject WebViewClientFactory _webViewClientFactory;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Null before onCreateView and again after onDestroyView; every other method checks for null,
     * so calls outside that span do nothing.
     */
    private WebView _webView = null;

    public InAppBrowserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects only while the fields are still empty, so fields set before onCreate (for
        // instance by a test) are kept rather than replaced.
        if (_webViewUtils == null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        _webView = new WebView(inflater.getContext());
        root.addView(_webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With no activity or no intent everything falls back: url and content become null and the
        // shared resources an empty map, so the page stays blank and only the error below is
        // logged.
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        String url = intent != null ? intent.getStringExtra("url") : null;
        // findContent prefers the article: when both "articleId" and "dynamicBannerId" are
        // present, only the article is looked up.
        DynamicContent dynamicContent = intent != null ? findContent(intent) : null;
        Map<String, SharedResource> sharedResources = intent != null ? findSharedResources(intent.getStringArrayExtra("sharedResourceIds")) : new HashMap<String, SharedResource>();

        // Configured before the client is set and before loadUrl, so the very first load already
        // runs with these settings and through BrowserClient.
        _webViewUtils.applyViewerConfig(_webView, true);
        _webView.setWebViewClient(new BrowserClient(_webViewClientFactory.createInAppBrowserClient(dynamicContent, sharedResources)));

        if (url != null) {
            _webView.loadUrl(url);
        } else {
            DpsLog.e(DpsLogCategory.WEBVIEW, "InAppBrowserFragment started without a url");
        }
        return root;
    }

    /**
     * Goes back in the page history.
     *
     * @return false when there is no earlier page
     */
    public boolean goBack() {
        // False means no history step was taken and the WebView was left untouched.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_webView != null) {
            _webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause, while onResume resumes it after
        // super.onResume.
        if (_webView != null) {
            _webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (_webView != null) {
            // Destroyed and dropped here, so a recreated view gets a fresh WebView from
            // onCreateView, and goBack returns false until then.
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }

    private DynamicContent findContent(Intent intent) {
        try {
            String articleId = intent.getStringExtra("articleId");
            if (articleId != null) {
                return Article.getDao().queryForId(articleId);
            }
            String bannerId = intent.getStringExtra("dynamicBannerId");
            if (bannerId != null) {
                return DynamicBanner.getDao().queryForId(bannerId);
            }
        } catch (SQLException e) {
            // A SQLException is logged and yields null, the same result as an intent that carries
            // neither id.
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "InAppBrowserFragment cannot load its content");
        }
        return null;
    }

    /**
     * Keyed by entity id, as in DynamicContentContext.
     */
    private Map<String, SharedResource> findSharedResources(String[] ids) {
        // Each id is looked up on its own. An id with no row is skipped, and a failing query is
        // logged without stopping the rest, so the map can hold fewer entries than there are ids.
        // Two resources with the same entity id leave only the later one.
        Map<String, SharedResource> result = new HashMap<String, SharedResource>();
        if (ids != null) {
            for (String id : ids) {
                try {
                    SharedResource sharedResource = SharedResource.getDao().queryForId(id);
                    if (sharedResource != null) {
                        result.put(sharedResource.getEntityId(), sharedResource);
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, e, "InAppBrowserFragment cannot load shared resource %s", id);
                }
            }
        }
        return result;
    }

    /**
     * The in-app browser client, plus hand-over of non-web links (mailto:, tel:, market: ...) to
     * other apps.
     */
    private final class BrowserClient extends WebViewClient {
        /**
         * The client built per view in onCreateView; it receives everything BrowserClient does not
         * divert.
         */
        private final InAppBrowserClient _client;

        BrowserClient(InAppBrowserClient client) {
            _client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URI whose scheme is neither http nor file, such as tel:, goes to the external
            // handler. A relative URL such as page.html has no scheme and falls through to the
            // wrapped client.
            Uri uri = Uri.parse(url);
            if (!UriUtils.isHttpUri(uri) && !UriUtils.isFileUri(uri) && uri.getScheme() != null) {
                if (!_externalIntentHandler.handleUri(uri)) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
                }
                // Returns true even when no app accepted the URI, so the WebView never tries to
                // load such a link itself.
                return true;
            }
            return _client.shouldOverrideUrlLoading(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only this String-based variant and the three other callbacks here are forwarded;
            // every other WebViewClient callback keeps its default behaviour and never reaches
            // _client.
            return _client.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            _client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            _client.onPageFinished(view, url);
        }
    }
}
