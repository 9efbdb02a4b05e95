/*
 * Supplies DeviceUtils to the Dagger 1 object graph. attach looks up bindings for the three
 * injected fields by key, and getDependencies reports them as field dependencies. get then builds
 * an instance with the no-argument constructor and fills those fields. attach must run before get
 * or injectMembers, because the binding fields stay null until then.
 */
package com.gt.gtint.free.utils;

import android.content.res.Resources;

import com.gt.gtint.free.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils> implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton on DeviceUtils, and
    // the last argument names the class that required it.
    super("com.gt.gtint.free.utils.DeviceUtils", "members/com.gt.gtint.free.utils.DeviceUtils", true, DeviceUtils.class);
  }

  @Override public void attach(Linker linker) {
    _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  /**
   * Nothing is added to getBindings because the constructor takes no arguments, so every
   * dependency is a field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  @Override public DeviceUtils get() {
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }
}
