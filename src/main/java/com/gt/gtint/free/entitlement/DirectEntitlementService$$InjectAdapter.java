package com.gt.gtint.free.entitlement;

import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for DirectEntitlementService. attach resolves the five collaborators by key, and
 * getDependencies reports them as members dependencies. get creates the service and then fills its
 * package-visible fields. attach must have run before get or injectMembers, because every binding
 * is null until then.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements MembersInjector<DirectEntitlementService>, Provider<DirectEntitlementService> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DirectEntitlementParser> _xmlParser;
  private Binding<AnalyticsTracker> _analyticsTracker;

  public DirectEntitlementService$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching @Singleton on the service.
    super("com.gt.gtint.free.entitlement.DirectEntitlementService", "members/com.gt.gtint.free.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", DirectEntitlementService.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", DirectEntitlementService.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", DirectEntitlementService.class, getClass().getClassLoader());
    _xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.gt.gtint.free.entitlement.DirectEntitlementParser", DirectEntitlementService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsTracker", DirectEntitlementService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set, because the service receives them through fields rather
    // than constructor arguments.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_xmlParser);
    injectMembersBindings.add(_analyticsTracker);
  }

  @Override
  public DirectEntitlementService get() {
    // The no-argument constructor runs first and the fields are filled afterwards, so these fields
    // are still null inside the constructor.
    DirectEntitlementService result = new DirectEntitlementService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementService object) {
    // These are direct writes to package-private fields, which works only because this class is in
    // the same package as the service.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._xmlParser = _xmlParser.get();
    object._analyticsTracker = _analyticsTracker.get();
  }
}
