/*
 * Dagger binding that both creates InAppBrowserFragment instances and fills their four injected
 * fields. It passes a provide key to the Binding constructor, so the graph can supply the fragment
 * itself, not only inject an existing one. attach must run before get or injectMembers, since both
 * read the bindings it resolves.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.utils.ExternalIntentHandler;
import com.gt.gtint.free.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of callbacks for Dagger injection.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  /**
   * Each of these stays null until attach requests it from the linker.
   */
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;
  private Binding<ChromeCustomization> _chromeCustomization;

  public InAppBrowserFragment$$InjectAdapter() {
    super("com.gt.gtint.free.webview.InAppBrowserFragment", "members/com.gt.gtint.free.webview.InAppBrowserFragment", NOT_SINGLETON, InAppBrowserFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name, with InAppBrowserFragment as the
    // requester and this class's loader for resolution.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.gt.gtint.free.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.gt.gtint.free.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.gt.gtint.free.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", InAppBrowserFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies according to the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // All four are reported as member-injection dependencies. None are constructor dependencies,
    // so the get set is left untouched.
    injectMembers.add(_webViewUtils);
    injectMembers.add(_externalIntentHandler);
    injectMembers.add(_webViewClientFactory);
    injectMembers.add(_chromeCustomization);
  }

  /**
   * Builds the fragment with its no-argument constructor and injects its members before returning
   * it, so callers never see an unpopulated instance.
   */
  @Override
  public InAppBrowserFragment get() {
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(InAppBrowserFragment object) {
    // Each value comes from the linked binding's get, so whether it is shared or new depends on
    // that binding.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }

}
