/*
 * Bridges calls from page JavaScript to the native viewer. openInNewWindow sends an href either to
 * the collection's NavigationController, to in-app handling for file and http URIs, or to an
 * external intent, depending on its scheme. jsEvent and api15CanScroll pass touch data unchanged
 * to the JavascriptEventHandler supplied at construction. The constructor fills the two injected
 * helpers from the application graph and requires a non-null handler.
 */
package com.gt.gtint.free.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.parser.OverlayType;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.ExternalIntentHandler;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface
{
    private final CollectionContext _collectionContext;

    private final DynamicContentContext _contentContext;

    /**
     * Every jsEvent and api15CanScroll call is forwarded here, and the constructor guarantees it
     * is non-null.
     */
    private JavascriptEventHandler _handler;

    /**
     * Passed to the external intent handler, with OverlayType.WEBVIEW, when an href has an
     * unrecognised scheme.
     */
    private String _webOverlayId;

    @Inject ExternalIntentHandler _externalIntentHandler;

    @Inject ThreadUtils _threadUtils;

    public DpsWebViewJavascriptInterface(CollectionContext collectionContext,
                                         DynamicContentContext contentContext,
                                         JavascriptEventHandler handler,
                                         String webOverlayId)
    {
        // Android injections.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        // Injection runs before this check, so the injected fields are set even when construction
        // throws. Only the handler is validated. openInNewWindow dereferences collectionContext
        // for any non-empty href.
        if(handler == null)
        {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        this._collectionContext = collectionContext;
        this._contentContext = contentContext;
        this._handler = handler;
        this._webOverlayId = webOverlayId;
    }
    
    /**
     * Exposed to page script. Android calls such methods on a WebView background thread, which is
     * why the navto and goto branches post to the UI thread.
     */
    @JavascriptInterface
    public void openInNewWindow(String href)
    {

        // Null or empty hrefs are ignored without logging.
        if(!Strings.isNullOrEmpty(href))
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
            final Uri uri = Uri.parse(href);
            // Read once into a final local so the posted runnables can use it.
            final NavigationController navController = _collectionContext.getNavigationController();
            // Scheme matching ignores case, so NAVTO and navto route alike. An href with no scheme
            // gets a null scheme and skips both checks.
            if("navto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        navController.handleNavToUri(uri);
                    }
                });
                
            }
            else if("goto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        navController.handleGoToUri(uri);
                    }
                });
            }
            else if(UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri))
            {
                // Unlike the navto and goto branches, this runs directly on the calling JavaScript
                // thread.
                navController.handleUri(this._contentContext, uri, true);
            }
            else // This uri is unknown, so let's defer the resolution of sending an intent to open it.
            {
                // A false return means no activity took the URI. It is only logged, and nothing is
                // reported back to the page.
                if(!this._externalIntentHandler.handleUriWithAnalytics(uri, this._webOverlayId, OverlayType.WEBVIEW))
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
                }
            }
        }
    }

    /**
     * Logs the event, then forwards all six values to the handler on the calling thread, without
     * filtering by event type.
     */
    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE,
                 "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d" +
                         " consumed: %s",
                 eventType, scrollX, scrollY, deltaX, deltaY, consumed);
        this._handler.onJSEvent(eventType, scrollX, scrollY, deltaX, deltaY, consumed);
    }

    /**
     * Returns the handler's answer directly, so page script gets a synchronous yes or no for a
     * drag with these offsets.
     */
    @JavascriptInterface
    public boolean api15CanScroll(int scrollX, int scrollY, int deltaX, int deltaY)
    {
        return this._handler.canScroll(scrollX, scrollY, deltaX, deltaY);
    }
}
