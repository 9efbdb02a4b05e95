/*
 * Dagger members injector that fills the five @Inject fields of DpsAbstractWebView. attach() must
 * run first: it asks the Linker for one binding per field type, keyed by class name and requested
 * on behalf of DpsAbstractWebView. getDependencies() then reports those bindings, and
 * injectMembers() assigns each field from its binding's get(). The null provide key and false
 * singleton flag make this adapter inject members only, never construct instances.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A <code>{@link Binding}</code> implementation which injects dependencies into <code>DpsAbstractWebView</code>'s members.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsCordovaWebViewFactory> _dpsCordovaWebViewFactory;

  public DpsAbstractWebView$$InjectAdapter() {
    super(null, "members/com.gt.gtint.free.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", DpsAbstractWebView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _dpsCordovaWebViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.gt.gtint.free.webview.DpsCordovaWebViewFactory", DpsAbstractWebView.class, getClass().getClassLoader());
  }

  /**
   * getBindings stays empty because no constructor is injected; all five bindings are
   * members-injection dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_dpsCordovaWebViewFactory);
  }

  /**
   * Reached when DpsAbstractWebView's constructor calls inject(this), so these fields are set
   * before the constructor assigns its own final fields.
   */
  @Override public void injectMembers(DpsAbstractWebView object) {
    object._signalFactory = _signalFactory.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._dpsCordovaWebViewFactory = _dpsCordovaWebViewFactory.get();
  }

}
