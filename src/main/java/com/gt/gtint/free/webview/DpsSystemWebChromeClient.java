/*
 * Extends Cordova's system chrome client so that page console messages go to the app log at the
 * matching level. It also logs the text of each JavaScript alert and, while alerts are disabled,
 * confirms the alert without showing a dialog.
 */
package com.gt.gtint.free.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebChromeClient;

public class DpsSystemWebChromeClient extends SystemWebChromeClient
{
    /**
     * The flag starts false, and nothing here sets it. While it stays false, every alert is
     * confirmed without showing a dialog.
     */
    private boolean _jsAlertsEnabled = false;

    /**
     * Instantiates a new DpsSystemWebChromeClient
     *
     * @param parentEngine
     *         the parent WebView engine
     */
    public DpsSystemWebChromeClient( final DpsSystemWebViewEngine parentEngine )
    {
        super( parentEngine );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onConsoleMessage( final ConsoleMessage consoleMessage )
    {
        // Map the JS console level to the matching log level
        String jsFormat = "%s\n    at %s:%s";

        if( ConsoleMessage.MessageLevel.ERROR.equals( consoleMessage.messageLevel() ) )
        {
            DpsLog.e( DpsLogCategory.WEBVIEW, jsFormat, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber() );
        }
        else if( ConsoleMessage.MessageLevel.LOG.equals( consoleMessage.messageLevel() ) )
        {
            DpsLog.i( DpsLogCategory.WEBVIEW, jsFormat, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber() );
        }
        else if( ConsoleMessage.MessageLevel.WARNING.equals( consoleMessage.messageLevel() ) )
        {
            DpsLog.w( DpsLogCategory.WEBVIEW, jsFormat, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber() );
        }
        else
        {
            // DEBUG, TIP and any other level are logged at debug level.
            DpsLog.d( DpsLogCategory.WEBVIEW, jsFormat, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber() );
        }

        // Returning true tells the WebView that the message is handled.
        return true;
    }

    @Override
    public boolean onJsAlert( final WebView view, final String url, final String message, final JsResult result )
    {
        // The alert text is logged whether or not a dialog is shown.
        DpsLog.i( DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message );

        if( ! _jsAlertsEnabled )
        {
            // Alerts are suppressed: confirm without showing a dialog
            result.confirm();

            // Returning true marks the alert as handled, and the confirm lets the page's alert()
            // call return.
            return true;
        }

        // Returning false lets the WebView show its default alert dialog.
        return false;
    }
}
