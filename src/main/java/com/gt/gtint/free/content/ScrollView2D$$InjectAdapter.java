/*
 * Injects the threading utilities, gesture detector and scroller factory into an existing
 * ScrollView2D. attach resolves the three bindings, and getDependencies lists all of them as
 * member-injection dependencies. injectMembers then copies one instance of each into the view's
 * fields. Unlike the PdfAssetView adapter, it requests no supertype binding, so only fields
 * declared on ScrollView2D are set here.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of an existing {@code ScrollView2D} instance.
 */
public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D> implements MembersInjector<ScrollView2D> {
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;
  private Binding<ThreadUtils> _threadUtils;

  public ScrollView2D$$InjectAdapter() {
    // The null provide key means the graph can only inject into views created elsewhere and never
    // builds one; the false flag marks the binding as not singleton.
    super(null, "members/com.gt.gtint.free.content.ScrollView2D", false, ScrollView2D.class);
  }

  /**
   * Used internally to link bindings/injections together.
   */
  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.gt.gtint.free.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("com.gt.gtint.free.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  /**
   * This must run after attach, because the three bindings are null until then.
   */
  @Override public void injectMembers(ScrollView2D object) {
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }
}
