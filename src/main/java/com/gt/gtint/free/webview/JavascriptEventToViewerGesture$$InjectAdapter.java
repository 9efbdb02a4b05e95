package com.gt.gtint.free.webview;

import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding is a collection of callbacks for Dagger injection.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
  /**
   * Set in attach().
   */
  private Binding<DpsGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // Members-only; the handler injects itself in its constructor.
    super(null, "members/com.gt.gtint.free.webview.JavascriptEventToViewerGesture", NOT_SINGLETON, JavascriptEventToViewerGesture.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The class name string must match the detector class.
    _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.gt.gtint.free.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies according to the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // This is the single member dependency.
    injectMembers.add(_centralGestureDetector);
  }

  /**
   * Used internally to inject the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    object._centralGestureDetector = _centralGestureDetector.get();
  }

}
