/*
 * Lets a view report whether viewer navigation is enabled for its HTML content.
 */
package com.gt.gtint.free.webview;

public interface IHtmlContract
{
    boolean isViewerNavigationEnabled();
}
