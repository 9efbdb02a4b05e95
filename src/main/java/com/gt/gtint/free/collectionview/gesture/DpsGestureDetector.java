package com.gt.gtint.free.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Wrapper for {@link GestureDetector} that creates a {@link DpsGestureListener} and routes touch
 * events. */
@Singleton
public class DpsGestureDetector extends GestureDetector {

  private DpsScaleGestureDetector _scaleGestureDetector;
  private DpsGestureListener _gestureListener;
  /** True IFF a DPS view is being touched. */
  private boolean _dpsHandlingPointer = false;
  /** True IFF a scaling gesture is in progress, else false. */
  private boolean _isScaling = false;
  /**
   * Weak keys let views that are no longer referenced drop out without being removed; access is
   * synchronized on the set.
   */
  private final Set<View> _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
  private final Handler _uiHandler = new Handler(Looper.getMainLooper());

  private Runnable _resetIsScaling = new Runnable() {
    @Override
    public void run() {
      _isScaling = false;
    }
  };

  /**
   * Singleton, so every caller shares the pointer and scaling state tracked here.
   */
  @Inject
  public DpsGestureDetector(Context context, DpsGestureListener gestureListener) {
    super(context, gestureListener);
    if (gestureListener != null) {
      // Long press is turned off so a held finger does not start a long-press gesture.
      setIsLongpressEnabled(false);
      _gestureListener = gestureListener;
      _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    } else {
      throw new IllegalArgumentException("Listener must not be null.");
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean eventHandled = false;

    // The scale gesture runs in parallel with other gestures; while two fingers are scaling, no
    // other gestures are handled.
    _scaleGestureDetector.onTouchEvent(event);
    // Only two-pointer scaling blocks the base detector; with three or more fingers the events go
    // on to it even while scaling.
    if (_scaleGestureDetector.isInProgress() && event.getPointerCount() == 2) {
      _isScaling = true;
      eventHandled |= true;
    } else {
      eventHandled |= super.onTouchEvent(event);
    }

    final int action = event.getActionMasked();

    if (action == MotionEvent.ACTION_DOWN) {
      // A new touch sequence drops any scaling state and any reset still pending from the previous
      // gesture.
      _dpsHandlingPointer = true;
      _isScaling = false;
      _uiHandler.removeCallbacks(_resetIsScaling);
    } else if (action == MotionEvent.ACTION_UP) {
      // The listener's onUp may report the event as handled even when no other gesture did.
      eventHandled |= _gestureListener.onUp(event);
      _dpsHandlingPointer = false;
      // Remove the isScaling flag with a small delay.
      _uiHandler.postDelayed(_resetIsScaling, 100);
    } else if (action == MotionEvent.ACTION_CANCEL) {
      // Cancel clears the pointer flag but leaves the scaling flag alone until the next down.
      _dpsHandlingPointer = false;
    }

    return eventHandled;
  }

  /** {@link DpsGestureDetector#_dpsHandlingPointer}. */
  public boolean isDpsHandlingPointer() {
    return _dpsHandlingPointer;
  }

  /**
   * Allows outside code to override the pointer flag between touch events.
   */
  public void setDpsHandlingPointer(boolean dpsHandlingPointer) {
    _dpsHandlingPointer = dpsHandlingPointer;
  }

  /** {@link DpsGestureDetector#_isScaling}. */
  public boolean isScaling() {
    return _isScaling;
  }

  public void addViewInMotion(View v) {
    synchronized (_viewsInMotion) {
      _viewsInMotion.add(v);
    }
  }

  public void removeViewInMotion(View v) {
    synchronized (_viewsInMotion) {
      _viewsInMotion.remove(v);
    }
  }

  public void reset() {
    // Not synchronized, unlike add and remove.
    _viewsInMotion.clear();
    _gestureListener.reset();
  }
}
