package com.gt.gtint.free.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This class handles cases where a URL is being
 * asked to be loaded by the web view.
 * This client should be used on a per-content
 * basis, to determine whether the item is a
 * resolvable link or it is an internal link (goto, navto).
 * 
 * If a link that is not resolvable is requested to be
 * loaded by the web view, the web view does not load it.
 *
 */
public class InAppBrowserClient extends WebViewClient
{
    /**
     * Only a DynamicContent element enables shared-resource rewriting; any other type makes both
     * overrides fall through to default loading.
     */
    private final ContentElement _contentElement;

    private final Map<String, SharedResource> _sharedResources;

    @Inject NetworkUtils _networkUtils;

    @Inject SharedResourceUtils _sharedResourceUtils;

    /**
     * Ensures that onAppear is called only once per page load.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    /**
     * Field injection runs before the fields are assigned, so the injected utilities are ready
     * before any callback can use them.
     */
    public InAppBrowserClient(ContentElement contentElement,
                              Map<String, SharedResource> sharedResources)
    {
        // Android injections.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        this._contentElement = contentElement;
        this._sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // A URL that maps to a shared resource is rewritten first, so the resolvability check
        // applies to the target location.
        Uri newUri = Uri.parse(url);
        if(this._contentElement instanceof DynamicContent)
        {
            newUri = this._sharedResourceUtils.convertSharedResourceUri((DynamicContent) this._contentElement,
                                                                            this._sharedResources,
                                                                            Uri.parse(url));
        }

        final boolean shouldOverride;
        // If this URI is not resolvable, then it is an internal link so the web view
        // does not load it.
        if(!UriUtils.isResolvableUri(newUri, _networkUtils))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            shouldOverride = true;
        }
        else
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            shouldOverride = false;
        }
        return shouldOverride;
    }

    /**
     * This method currently checks if an asset url overlaps with any resource
     * marked as 'shared'. If a resource as been marked as shared this method
     * will redirect the request to the shared location.
     * 
     * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView,
     *      java.lang.String)
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String request)
    {
        WebResourceResponse webResourceResponse = null;

        // Returning null from this method lets the web view perform the request itself.
        if(this._contentElement instanceof DynamicContent)
        {
            Uri baseUri = Uri.parse(request);
            Uri resourceUri = this._sharedResourceUtils.convertSharedResourceUri((DynamicContent) this._contentElement,
                                                                                 this._sharedResources,
                                                                                 baseUri);

            // Identity comparison: a rewrite is assumed only when the util returns a different Uri
            // object. An equal but new object still counts as rewritten.
            if(resourceUri != baseUri)
            {
                // Set mime-type.
                String mimeType = this._sharedResourceUtils.getMimeType(resourceUri.toString());
                InputStream is;

                try
                {
                    // The rewritten URI is read as a local file path; the stream is handed to the
                    // WebResourceResponse, which takes ownership of it.
                    File file = new File(resourceUri.getPath());
                    is = new FileInputStream(file);

                    if(is != null)
                    {
                        // The charset is always "UTF-8", even for binary MIME types.
                        webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                }
                catch(FileNotFoundException fe)
                {
                    // Don't return anything if file is not found.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s",
                            resourceUri.toString());
                }
            }
        }

        return webResourceResponse;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // compareAndSet keeps onAppear to a single dispatch per load, even if onPageFinished fires
        // more than once, as with redirects or frames.
        if(this._canDispatchOnAppear.compareAndSet(true, false))
        {
            StringBuffer javascript = new StringBuffer();
            // The script calls window.onAppear only when the page defines it, so pages without it
            // raise no error.
            javascript.append("(function() {\n    ");
            javascript.append("if (window.onAppear) { window.onAppear(); }\n})();");
            view.evaluateJavascript(javascript.toString(), null);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Re-arms the onAppear dispatch for each new page load; without this, only the first load
        // would ever get the call.
        this._canDispatchOnAppear.set(true);
    }
}
