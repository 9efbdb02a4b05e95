package com.gt.gtint.free.webview;

import android.app.Activity;
import android.content.Context;

import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.utils.ExtensibilityUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

/**
 * Singleton so that every caller shares one _activeWebViews count and one lock.
 */
@Singleton
public class DpsCordovaWebViewFactory
{
    @Inject
    ExtensibilityUtils _extensibilityUtils;

    // Dependency Injection
    @Inject
    public DpsCordovaWebViewFactory( BackgroundExecutor backgroundExecutor )
    {
    }

    /**
     * Rises in createWebView and falls in releaseWebView; both changes happen while holding
     * _webViewPool, so each create needs exactly one release.
     */
    private int _activeWebViews = 0;

    // Used only as the lock guarding WebView creation and release
    private final Stack<DpsSystemWebView> _webViewPool = new Stack<>();

    /**
     * Create and initialize a DpsCordovaWebView instance
     *
     * @param dpsWebViewContext
     *         The context for the WebView instance
     * @return the DpsCordovaWebView instance
     */
    public DpsCordovaWebView createDpsCordovaWebView( final DpsWebViewContext dpsWebViewContext )
    {
        CordovaPreferences cordovaPrefs = new CordovaPreferences();
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

        DynamicContentContext contentContext = dpsWebViewContext.getContentContext();
        ContentElement contentElement = contentContext == null ? null : contentContext.getDynamicContent();

        CordovaInterfaceImpl cordovaInterface = new DpsCordovaInterfaceImpl( dpsWebViewContext );

        // With no dynamic content element, config.xml and plugins are loaded by default; only
        // content that says otherwise gets empty preferences and no plugins.
        boolean isExtensibility = contentElement != null ? _extensibilityUtils.isExtensibilityEnabled( contentElement ) : true;

        if( isExtensibility )
        {
            Activity activity = dpsWebViewContext.getDpsActivity();
            final ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse( activity );

            cordovaPrefs = parser.getPreferences();
            // Intent extras are layered over the config.xml preferences, so launch extras can
            // override them.
            cordovaPrefs.setPreferencesBundle( activity.getIntent().getExtras() );

            pluginEntries = parser.getPluginEntries();
        }

        final DpsCordovaWebViewEngine engine = new DpsSystemWebViewEngine( getWebView( dpsWebViewContext ), cordovaPrefs );

        DpsCordovaWebView cordovaWebView = new DpsCordovaWebViewImpl( engine );

        // The init guard keeps plugins from being registered a second time if the engine reports
        // the view as already set up.
        if( ! cordovaWebView.isInitialized() )
        {
            cordovaWebView.init( cordovaInterface, pluginEntries, cordovaPrefs );
        }

        // Runs after init so the interface receives the plugin manager that init created.
        cordovaInterface.onCordovaInit( cordovaWebView.getPluginManager() );

        return cordovaWebView;
    }

    /**
     * Currently a no-op.
     *
     * @param appContext
     *         the application context
     */
    public void prime( Context appContext )
    {
    }

    /**
     * Method called when the framework is finished with a WebView
     *
     * @param dpsCordovaWebView
     *         the WebView to release
     */
    public void releaseWebView( DpsCordovaWebView dpsCordovaWebView )
    {
        // Same lock as getWebView, so the count never sees a create and a release interleave.
        synchronized( _webViewPool )
        {
            DpsLog.d( DpsLogCategory.WEBVIEW, "WebView Released" );

            ((DpsSystemWebViewEngine) dpsCordovaWebView.getEngine()).getWebView();

            _activeWebViews--;
        }
    }

    /**
     * Method to get a fresh WebView instance
     *
     * @param dpsWebViewContext
     *         the context
     * @return the WebView instance
     */
    private DpsSystemWebView getWebView( final DpsWebViewContext dpsWebViewContext )
    {
        // Every call builds a new view; the stack is never pushed or popped.
        synchronized( _webViewPool )
        {

            DpsLog.d( DpsLogCategory.WEBVIEW, "WebView Created - Pool Exhausted" );
            DpsSystemWebView webView = createWebView( dpsWebViewContext.getDpsActivity() );

            webView.setContext( dpsWebViewContext );

            return webView;
        }
    }

    /**
     * Method to create a new WebView instance
     *
     * @param appContext
     *         the application context
     * @return the new WebView instance
     */
    private DpsSystemWebView createWebView( Context appContext )
    {

        // Only reached from inside getWebView's lock, which is the only guard on this counter.
        _activeWebViews++;
        return new DpsSystemWebView( appContext );
    }
}
