/*
 * Lets Dagger fill the injected fields of DpsSystemWebViewClient. attach asks the linker for one
 * binding per injected field and one for the members of the Cordova SystemWebViewClient
 * superclass. getDependencies reports all seven as members-injection dependencies so the graph can
 * be checked. injectMembers copies each resolved instance into the client, then lets the
 * superclass binding inject inherited members. attach must have run before injectMembers, because
 * every binding field stays null until then.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.ExtensibilityUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * A binding for members of
 * {@link com.gt.gtint.free.webview.DpsSystemWebViewClient}.
 */
public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient> implements MembersInjector<DpsSystemWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
  private Binding<ExtensibilityUtils> _extensibilityUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  /**
   * Binding for the superclass's own members, injected after this class's fields.
   */
  private Binding<SystemWebViewClient> supertype;

  public DpsSystemWebViewClient$$InjectAdapter() {
    // The null provide key means this adapter can only inject members of an existing client, never
    // create one; false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.webview.DpsSystemWebViewClient", false, DpsSystemWebViewClient.class);
  }

  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>)linker.requestBinding("com.gt.gtint.free.webview.DpsPluginJSInterceptor", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _extensibilityUtils = (Binding<ExtensibilityUtils>)linker.requestBinding("com.gt.gtint.free.utils.ExtensibilityUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    // The trailing flags say the superclass need not declare any injections and may go unused, so
    // a SystemWebViewClient without @Inject fields still links.
    supertype = (Binding<SystemWebViewClient>)linker.requestBinding("members/org.apache.cordova.engine.SystemWebViewClient", DpsSystemWebViewClient.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_dpsPluginJSInterceptor);
    injectMembersBindings.add(_extensibilityUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Assigns the six fields directly, which only works because they are non-private and in the same
   * package as this adapter.
   */
  @Override public void injectMembers(DpsSystemWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
    object._extensibilityUtils = _extensibilityUtils.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    supertype.injectMembers(object);
  }

}
