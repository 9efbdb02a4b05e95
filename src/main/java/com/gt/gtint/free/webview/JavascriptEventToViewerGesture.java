/*
 * Turns touch events reported by page JavaScript into a choice of owner for the gesture: either
 * the web view or the central DpsGestureDetector, recorded as the web view's gesture target. On
 * touchmove, the web view claims the gesture when the page consumed the move or canScroll allows
 * it. Otherwise, while the target is still UNKNOWN, it posts to the main thread to hand the
 * gesture to the central detector by replaying the stored down event and a synthesized move. End
 * events are settled on the main thread too, and everything is skipped unless viewer navigation is
 * enabled.
 */
package com.gt.gtint.free.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class JavascriptEventToViewerGesture implements JavascriptEventHandler
{
    /**
     * Supplies and receives the gesture target, the stored down and up events and the latest
     * pointer coordinates used below.
     */
    private final DpsSystemWebView _webView;

    @Inject
    DpsGestureDetector _centralGestureDetector;

    public JavascriptEventToViewerGesture(DpsSystemWebView webView)
    {

        MainApplication.getApplication().getApplicationGraph().inject(this);
        this._webView = webView;
    }

    @Override
    public void onJSEvent(final String eventType,
                          final int scrollX,
                          final int scrollY,
                          final int deltaX,
                          final int deltaY,
                          final boolean consumed)
    {

        // With navigation disabled, every event is ignored, including end events, so the target is
        // never changed here.
        if(this._webView.isViewerNavigationEnabled())
        {
            if("touchstart".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
            }
            // The two checks below are independent. Once the first sets WEBVIEW, the second no
            // longer sees UNKNOWN and skips the handoff, so a consumed or scrollable move never
            // reaches the central detector.
            if("touchmove".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                         "Handling touchmove. consumed? %s", consumed);
                // For the ability to scroll.
                if(consumed || this.canScroll(scrollX, scrollY, deltaX, deltaY))
                {
                    DpsLog.d(DpsLogCategory.WEBVIEW,
                             "Setting target to WEBVIEW based on touchmove event from JS.");
                    this._webView.setGestureTarget(GestureTarget.WEBVIEW);
                }
                if(!consumed && this._webView.getGestureTarget() == GestureTarget.UNKNOWN)
                {

                    /*
                     * Be an event dispatcher for the webView so we can direct a
                     * stream of events to the central gesture detector
                     */
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Retrieved before the detector check, so this happens whether or not
                            // the handoff proceeds; it may be null.
                            MotionEvent down = JavascriptEventToViewerGesture.this._webView.retrieveLatestDownEventForConsumption();
                            // The handoff only proceeds if the central detector is already
                            // handling a pointer. Otherwise it is dropped and logged, leaving the
                            // target unchanged.
                            if(JavascriptEventToViewerGesture.this._centralGestureDetector.isDpsHandlingPointer())
                            {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                         "Sending move to central");
                                JavascriptEventToViewerGesture.this._webView.setGestureTarget(GestureTarget.CENTRAL);
                                if(down != null)
                                {
                                    // Replaces local coordinates with raw screen coordinates. For
                                    // example, local (10, 20) with raw (110, 420) becomes (110,
                                    // 420).
                                    down.setLocation(down.getRawX(),
                                                     down.getRawY());
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                             "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], " +
                                     "RAW: [%f, %f]",
                                     down.hashCode(),
                                     down.getAction(),
                                     down.getX(),
                                     down.getY(),
                                     down.getRawX(),
                                     down.getRawY());
                                     JavascriptEventToViewerGesture.this._centralGestureDetector.onTouchEvent(down);
                                     down.recycle();
                                }

                                // A synthesized ACTION_MOVE at the latest pointer position, with
                                // zero times and no meta state, continues the gesture in the
                                // central detector after the down.
                                MotionEvent motionEvent = MotionEvent.obtain(0,
                                                                             0,
                                                                             MotionEvent.ACTION_MOVE,
                                                                             JavascriptEventToViewerGesture.this._webView.getLatestX(),
                                                                             JavascriptEventToViewerGesture.this._webView.getLatestY(),
                                                                             0);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                         "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], " +
                                "RAW: [%f, %f]",
                                motionEvent.hashCode(),
                                motionEvent.getAction(),
                                motionEvent.getX(),
                                motionEvent.getY(),
                                motionEvent.getRawX(),
                                motionEvent.getRawY());

                                JavascriptEventToViewerGesture.this._centralGestureDetector.onTouchEvent(motionEvent);
                                // A copy of the move, switched to ACTION_CANCEL, goes to the web
                                // view's consumeTouchEvent. Both events obtained here are recycled
                                // afterwards.
                                MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                JavascriptEventToViewerGesture.this._webView.consumeTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                                motionEvent.recycle();
                            }
                            else
                            {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                         "WAS going to send move to central, but am too late.");
                            }
                        }
                    });
                }
            }
            else if("touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                         "Handling touchend so resetting. consumed? %s", consumed);
                // Posting to the same main looper means any earlier touchmove handoff runs first,
                // so this sees the target it set.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the page consumed the touch or the web view owns the gesture, the
                        // stored up event reaches the central detector as ACTION_CANCEL rather
                        // than as an up.
                        if(consumed ||
                                JavascriptEventToViewerGesture.this._webView.getGestureTarget() == GestureTarget.WEBVIEW)
                        {
                            MotionEvent up = JavascriptEventToViewerGesture.this._webView.retrieveLatestUpEventForConsumption();
                            if(up != null)
                            {
                                up.setAction(MotionEvent.ACTION_CANCEL);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                         "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], " +
                                 "RAW: [%f, %f]",
                                 up.hashCode(),
                                 up.getAction(),
                                 up.getX(),
                                 up.getY(),
                                 up.getRawX(),
                                 up.getRawY());

                                JavascriptEventToViewerGesture.this._centralGestureDetector.onTouchEvent(up);
                            }
                        }
                        else
                        {
                            // Otherwise, a second post defers replaying the stored down and then
                            // the stored up. Each is moved to raw coordinates, sent to the
                            // detector and recycled, and a null one is skipped.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    MotionEvent down = JavascriptEventToViewerGesture.this._webView.retrieveLatestDownEventForConsumption();
                                    if(down != null)
                                    {
                                        down.setLocation(down.getRawX(),
                                                         down.getRawY());
                                        JavascriptEventToViewerGesture.this._centralGestureDetector.onTouchEvent(down);
                                        down.recycle();
                                    }

                                    MotionEvent up = JavascriptEventToViewerGesture.this._webView.retrieveLatestUpEventForConsumption();
                                    if(up != null)
                                    {
                                        up.setLocation(up.getRawX(),
                                                       up.getRawY());
                                        JavascriptEventToViewerGesture.this._centralGestureDetector.onTouchEvent(up);
                                        up.recycle();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * The slope is |deltaY / deltaX| using integer division. So deltaY 3 and deltaX 2 give 1
     * (vertical), while deltaY 1 and deltaX 2 give 0 (horizontal). A deltaX of 0 counts as
     * vertical via Integer.MAX_VALUE.
     */
    @Override
    public boolean canScroll(int scrollX,
                             int scrollY,
                             int deltaX,
                             int deltaY)
    {
        int slope;
        if(deltaX != 0)
        {
            slope = Math.abs(deltaY / deltaX);
        }
        else
        {
            slope = Integer.MAX_VALUE;
        }

        boolean canscroll = false;
        // A horizontal drag needs isOffsetX, scrollX > 0 and deltaX > 0, and a vertical one the
        // same in Y. For example, scrollY 40, deltaY 5 and deltaX 1 give slope 5 and scroll when
        // isOffsetY holds.
        if(slope < 1 && this._webView.isOffsetX() && scrollX > 0 && deltaX > 0 ||
          slope >= 1 && this._webView.isOffsetY() && scrollY > 0 && deltaY > 0)
        {
            canscroll = true;
        }
        else if(this._webView.getWebViewType() == IDpsWebViewSetting.WebViewType.ARTICLE)
        {
            // Failing that, ARTICLE views accept any mostly vertical move regardless of scroll
            // position, such as deltaX 2 with deltaY -7. Equal sizes are refused, and other view
            // types return false.
            if(Math.abs(deltaY) > Math.abs(deltaX))
            {
                canscroll = true;
            }
            else
            {
                canscroll = false;
            }
        }
        return canscroll;
    }
}
