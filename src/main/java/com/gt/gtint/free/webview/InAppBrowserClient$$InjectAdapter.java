package com.gt.gtint.free.webview;

import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding is a collection of callbacks for Dagger injection.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient> implements MembersInjector<InAppBrowserClient> {
  /**
   * Set in attach(); used in injectMembers.
   */
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    // Members-only binding; InAppBrowserClient injects itself from its constructor.
    super(null, "members/com.gt.gtint.free.webview.InAppBrowserClient", NOT_SINGLETON, InAppBrowserClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Requested by class name string; these strings must match the real class names.
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies according to the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Member dependencies only, with no constructor dependencies.
    injectMembers.add(_networkUtils);
    injectMembers.add(_sharedResourceUtils);
  }

  /**
   * Used internally to inject the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }

}
