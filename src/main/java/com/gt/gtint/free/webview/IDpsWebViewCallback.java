package com.gt.gtint.free.webview;

import android.view.MotionEvent;

/**
 * Callbacks from the web view to its owner.
 */
public interface IDpsWebViewCallback
{
    /**
     * Called when the page is ready.
     */
    void onPageFinished();

    /**
     * The two values after scrollX and scrollY are passed through without further meaning given
     * here.
     */
    void onScrollChanged(int scrollX, int scrollY, int firstStart, int secondStart);

    /**
     * @return true to prevent further scrolling, false to enable it.
     */
    boolean rejectOnTouchEvent(MotionEvent motionEvent);
}
