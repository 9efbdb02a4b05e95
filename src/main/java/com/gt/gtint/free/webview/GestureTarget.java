package com.gt.gtint.free.webview;

/**
 * This is enum is a simple target flag for a class that has
 * to determine whether it wants to handle a gesture or not.
 *
 */
public enum GestureTarget
{
    /**
     * The central web view will receive the gesture.
     */
    WEBVIEW,
    /**
     * The central gesture detector will receive the gesture.
     */
    CENTRAL,
    /**
     * No gesture target has been determined.
     */
    UNKNOWN
}
