/*
 * Wires ViewFactory into the Dagger object graph. During linking, attach() asks the Linker for one
 * binding per injected field type, keyed by fully qualified class name. getDependencies() then
 * reports those bindings as members-injection dependencies so the graph can link them. get()
 * constructs a ViewFactory and fills its fields through injectMembers(). attach() has to run
 * before get() or injectMembers(): until then every binding field is null, and calling get() on it
 * would throw NullPointerException.
 */
package com.gt.gtint.free.utils.factories;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.purchasing.PurchasingService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link dagger.internal.Binding} for {@link ViewFactory}
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory>
        implements MembersInjector<ViewFactory>, Provider<ViewFactory> {
  /**
   * There is one binding per injected ViewFactory field, each assigned in attach(). Its get()
   * supplies the value copied into the matching ViewFactory field.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewFactory$$InjectAdapter() {
    super("com.gt.gtint.free.utils.factories.ViewFactory", "members/com.gt.gtint.free.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // ViewFactory.class is passed as the object that requires each binding. Adding an injected
    // field to ViewFactory needs three matching changes: a request here, an entry in
    // getDependencies, and an assignment in injectMembers.
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>)linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>)linker.requestBinding("com.gt.gtint.free.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", ViewFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings go into the members-injection set and none into the get set. ViewFactory's
    // constructor takes no arguments, so every dependency arrives through field injection.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewFactory get() {
    ViewFactory result = new ViewFactory();
    // Fields are assigned only after construction, so they are still null while the ViewFactory
    // constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewFactory object) {
    // Each assignment reads from the binding obtained in attach(). No field depends on another
    // here, so the order of assignments does not matter.
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
