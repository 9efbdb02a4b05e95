package com.gt.gtint.free.webview;

/**
 * This is an interface that is currently only used by
 * DpsWebViewJavascriptInterface, to handle JS events
 * from the content.
 * This class helps us decouple the Javascript interface from
 * the web-view that invokes the interface.
 */
public interface JavascriptEventHandler
{
    /**
     * Called from the JavaScript bridge with the page's scroll position and the move delta.
     */
    boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY);

    /**
     * Event names are strings reported by the page, such as touchstart or touchmove.
     */
    void onJSEvent(String eventType,
                   final int scrollX,
                   final int scrollY,
                   final int deltaX,
                   final int deltaY, boolean consumed);
}
