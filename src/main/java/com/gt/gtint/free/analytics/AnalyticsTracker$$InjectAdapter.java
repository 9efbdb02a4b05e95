package com.gt.gtint.free.analytics;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.AlertUtils;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} registry of all injectable fields for
 * {@link com.gt.gtint.free.analytics.AnalyticsTracker}.
 * This registry indicates the parameter types injected during the respective
 * {@link dagger.ObjectGraph#create(Object...) ObjectGraph's #create} method.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching @Singleton on AnalyticsTracker.
    super("com.gt.gtint.free.analytics.AnalyticsTracker", "members/com.gt.gtint.free.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.  This method is only called once
   * all bindings have been created for the current module.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names; they must match the injected field types or linking
    // fails.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.gt.gtint.free.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Field injections are reported as members bindings, not constructor bindings, because the
    // constructor takes no arguments.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public AnalyticsTracker get() {
    // Uses the no-argument constructor, then fills fields, so no field is usable inside the
    // constructor.
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsTracker object) {
    // Each get() returns the instance from the bound provider; attach must have run first or these
    // bindings are null.
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}
