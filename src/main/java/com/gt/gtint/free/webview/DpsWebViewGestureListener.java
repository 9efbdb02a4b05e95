/*
 * Decides which gestures a DpsAbstractWebView claims: a touch is taken when the view exists and is
 * either hidden or accepts user interaction, a single tap on a hidden view loads its content, and
 * scrolls pass through unchanged.
 */
package com.gt.gtint.free.webview;

import android.view.MotionEvent;
import android.view.View;

import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.articlemodel.WebviewOverlay;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.overlays.web.WebOverlayView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.UriUtils;

// Dispatches gesture events into Android Web View overlays
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

  private final DpsAbstractWebView _dpsWebView;

  public DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
    super();
    _dpsWebView = dpsWebView;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // A null view never claims the touch; a visible view claims it only when user interaction is
    // enabled.
    boolean result = false;
    if (_dpsWebView.getView() != null) {
      if (_dpsWebView.getVisibility() != View.VISIBLE) {
        result = true;
      } else if (_dpsWebView.isUserInteractionEnabled()) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    boolean result = false;
    // A tap on a web view that is not yet visible loads its content
    if (_dpsWebView.getView() != null && _dpsWebView.getVisibility() != View.VISIBLE) {

      // A URL click is tracked only when loadContent succeeds, the view is a WebOverlayView and
      // the overlay URI is http or file.
      if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
        WebviewOverlay webOverlay = ((WebOverlayView) _dpsWebView).getArticleOverlay();

        if (UriUtils.isHttpUri(webOverlay.uri) || UriUtils.isFileUri(webOverlay.uri)) {
          ((WebOverlayView) _dpsWebView).getTracker().trackUrlClick(webOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
        }
      }

      // The tap is consumed whenever the view was hidden, even if loading failed.
      result = true;
    }
    return result;
  }

  @Override
  public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
    DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
    return scrollDelta;
  }
}
