/*
 * Fills the injected fields of an HtmlAssetView through Dagger's runtime binding graph. attach
 * resolves one binding for each field type and a members binding for the DpsAbstractWebView
 * superclass. getDependencies reports all three as members-injection dependencies, and
 * injectMembers pulls a value from each. attach must run before injectMembers, because the binding
 * fields stay null until it does.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link HtmlAssetView}.  Note that this
 * implements {@link MembersInjector} directly. {@link MembersInjector} should not be used
 * directly from a module; it can be used only as a dependency during injection.
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // The null provide key means this binding can only inject an instance that already exists and
    // never creates one; false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  /**
   * Used internally.
   */
  @Override 
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", HtmlAssetView.class, getClass().getClassLoader());
    // The two extra flags let the superclass members binding resolve even if that class declares
    // no injected fields of its own.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.gt.gtint.free.webview.DpsAbstractWebView", HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override 
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    // The superclass members are injected after this class's own fields, so one call fills both
    // levels.
    supertype.injectMembers(object);
  }

}
