/*
 * Gathers what a web view needs from its host in one object: fixed settings read through
 * IDpsWebViewSetting, plus optional collaborators supplied later through config. Getters for the
 * optional parts return null or false while the matching collaborator is absent, so the web view
 * can query them before config is called or when the host has none. Page-finished and scroll
 * events are forwarded to the IDpsWebViewCallback only when one is set.
 */
package com.gt.gtint.free.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.HasOnDoubleTapListener;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.collectionview.gesture.VisibilityOverrider;
import com.gt.gtint.free.content.IContent;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.utils.DpsActivity;

public class DpsWebViewContext {

  private final DpsActivity _dpsActivity;
  private final IDpsWebViewSetting _dpsWebViewSetting;

  /**
   * These five stay null until config runs; config replaces all of them at once, so passing null
   * for one clears it.
   */
  private VisibilityOverrider _visibilityOverrider = null;
  private HasOnGestureListener _hasOnGestureListener = null;
  private HasOnDoubleTapListener _hasOnDoubleTapListener = null;
  private IContent _content = null;
  private IDpsWebViewCallback _dpsWebViewCallback = null;

  /**
   * The activity and settings are fixed for the life of the context.
   */
  public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting dpsWebViewSetting) {
    _dpsActivity = dpsActivity;
    _dpsWebViewSetting = dpsWebViewSetting;
  }

  public void config(VisibilityOverrider visibilityOverrider,
                     HasOnGestureListener hasOnGestureListener,
                     HasOnDoubleTapListener hasOnDoubleTapListener,
                     IContent content,
                     IDpsWebViewCallback dpsWebViewCallback) {
    _visibilityOverrider = visibilityOverrider;
    _hasOnGestureListener = hasOnGestureListener;
    _hasOnDoubleTapListener = hasOnDoubleTapListener;
    _content = content;
    _dpsWebViewCallback = dpsWebViewCallback;
  }

  public DpsActivity getDpsActivity() {
    return _dpsActivity;
  }

  /**
   * The setting-backed getters read IDpsWebViewSetting on each call rather than caching, so they
   * reflect whatever it returns at that moment.
   */
  public CollectionContext getCollectionContext() {
    return _dpsWebViewSetting.getCollectionContext();
  }

  public ContentElement getContentElement() {
    return _dpsWebViewSetting.getContentElement();
  }

  public String getWebViewId() {
    return _dpsWebViewSetting.getWebViewId();
  }

  public IDpsWebViewSetting.WebViewType getWebViewType() {
    return _dpsWebViewSetting.getWebViewType();
  }

  public boolean isMigrated() {
    return _dpsWebViewSetting.isMigrated();
  }

  public boolean scaleContentToFit() {
    return _dpsWebViewSetting.scaleContentToFit();
  }

  public boolean useTransparentBackground() {
    return _dpsWebViewSetting.useTransparentBackground();
  }

  public boolean userInteractionEnabled() {
    return _dpsWebViewSetting.userInteractionEnabled();
  }

  /**
   * A missing overrider means the view does not act as visible.
   */
  public boolean actingVisible() {
    return (_visibilityOverrider != null) ? _visibilityOverrider.actingVisible() : false;
  }

  public OnGestureListener getOnGestureListener() {
    return (_hasOnGestureListener != null) ? _hasOnGestureListener.getOnGestureListener() : null;
  }

  public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
    return (_hasOnDoubleTapListener != null) ? _hasOnDoubleTapListener.getOnDoubleTapListener() : null;
  }

  /**
   * Both getters depend on the content passed to config; getData returns null unless that content
   * is an IOverlayView.
   */
  public IContentLifecycle getLifecycleDelegate() {
    return (_content != null) ? _content.getLifecycleDelegate() : null;
  }

  public Overlay getData() {
    return (_content instanceof IOverlayView) ? ((IOverlayView) _content).getData() : null;
  }

  public DynamicContentContext getContentContext() {
      return _dpsWebViewSetting.getContentContext();
  }

  /**
   * With no callback, touch events are never rejected.
   */
  public boolean rejectOnTouchEvent(MotionEvent event) {
    return (_dpsWebViewCallback != null) ? _dpsWebViewCallback.rejectOnTouchEvent(event) : false;
  }

  public void onPageFinished() {
    if (_dpsWebViewCallback != null) {
      _dpsWebViewCallback.onPageFinished();
    }
  }

  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (_dpsWebViewCallback != null) {
      _dpsWebViewCallback.onScrollChanged(l, t, oldl, oldt);
    }
  }

}
