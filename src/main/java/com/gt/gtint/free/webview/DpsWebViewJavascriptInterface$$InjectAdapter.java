package com.gt.gtint.free.webview;

import com.gt.gtint.free.utils.ExternalIntentHandler;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding is a collection of callbacks for Dagger injection.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  /**
   * Filled in attach(); injectMembers must not run before attach, or these are null.
   */
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // A null provider key makes this a members-only binding: the interface is built by its own
    // constructor, which then asks the graph to inject its fields.
    super(null, "members/com.gt.gtint.free.webview.DpsWebViewJavascriptInterface", NOT_SINGLETON, DpsWebViewJavascriptInterface.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Bindings are requested by fully qualified class name, so renaming or moving a dependency
    // class must keep these strings in step.
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.gt.gtint.free.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies according to the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Both are member dependencies; nothing is added to the constructor set because construction
    // is not done by the graph.
    injectMembers.add(_externalIntentHandler);
    injectMembers.add(_threadUtils);
  }

  /**
   * Used internally to inject the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Each call to get() may return a new or a shared instance, depending on how the bound class
    // is scoped.
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }

}
