/*
 * Lets the injector create an UpgradeHelper and fill its seven injected fields. attach resolves a
 * binding for each dependency type by its class-name key. getDependencies reports all seven as
 * member-injection dependencies and none as constructor dependencies. get builds the object with
 * its no-argument constructor and then calls injectMembers, which copies one value from each
 * binding into the matching field. attach has to run first: before it every binding field is null,
 * and get or injectMembers would throw.
 */
package com.gt.gtint.free.persistence;

import com.gt.gtint.free.analytics.AnalyticsAppEvents;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedPreferencesFactory;
import com.gt.gtint.free.utils.StorageUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AnalyticsAppEvents> _appEvents;

  public UpgradeHelper$$InjectAdapter() {
    // Provider key, members key and a singleton flag of true, so the injector keeps a single
    // UpgradeHelper; the class is passed as the requiring object.
    super("com.gt.gtint.free.persistence.UpgradeHelper", "members/com.gt.gtint.free.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names UpgradeHelper as the requester and uses this adapter's ClassLoader to
    // find the binding's type.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.gt.gtint.free.utils.SharedPreferencesFactory", UpgradeHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", UpgradeHelper.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", UpgradeHelper.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass().getClassLoader());
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.gt.gtint.free.utils.StorageUtils", UpgradeHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", UpgradeHelper.class, getClass().getClassLoader());
    _appEvents = (Binding<AnalyticsAppEvents>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsAppEvents", UpgradeHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_appEvents);
  }

  @Override
  public UpgradeHelper get() {
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UpgradeHelper object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._storageUtils = _storageUtils.get();
    object._settingsService = _settingsService.get();
    object._appEvents = _appEvents.get();
  }

}
