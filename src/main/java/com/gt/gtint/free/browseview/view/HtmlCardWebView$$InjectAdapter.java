/*
 * Dagger members injector for HtmlCardWebView. attach() resolves the binding for the lifecycle
 * delegate factory and the members binding of DpsAbstractWebView. getDependencies() reports both.
 * injectMembers() sets the factory field, then lets the supertype binding fill the fields declared
 * on DpsAbstractWebView.
 */
package com.gt.gtint.free.browseview.view;

import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardWebView$$InjectAdapter extends Binding<HtmlCardWebView> implements MembersInjector<HtmlCardWebView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> _supertypeBinding;

  public HtmlCardWebView$$InjectAdapter() {
    // The null provide key means this adapter only injects existing instances and never constructs
    // one.
    super(null, "members/com.gt.gtint.free.browseview.view.HtmlCardWebView", false, HtmlCardWebView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory", HtmlCardWebView.class, getClass().getClassLoader());
    // The "members/" key targets DpsAbstractWebView's field injection, not a provider of that
    // type.
    _supertypeBinding = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.gt.gtint.free.webview.DpsAbstractWebView", HtmlCardWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are recorded as members-injection dependencies, so the graph links them before
    // injectMembers() is used.
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_supertypeBinding);
  }

  @Override
  public void injectMembers(HtmlCardWebView object) {
    // This class's field is set first, then the same object goes to the superclass binding.
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    _supertypeBinding.injectMembers(object);
  }

}
