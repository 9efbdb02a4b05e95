/*
 * Binding that creates ConfigurationService and fills its three injected fields. attach resolves
 * the parser, shared-preferences factory and HTTP helper bindings by their class-name keys, and
 * getDependencies reports them as members-injection dependencies. get constructs the service and
 * then calls injectMembers, which assigns each field from its binding.
 */
package com.gt.gtint.free.configuration;

import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService>
  implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
  private Binding<ConfigurationParser> _configParser;
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<HttpUtils> _httpUtils;

  public ConfigurationService$$InjectAdapter() {
    // The provider key together with the singleton flag set to true means the graph serves one
    // shared instance wherever ConfigurationService is injected.
    super("com.gt.gtint.free.configuration.ConfigurationService", "members/com.gt.gtint.free.configuration.ConfigurationService", true, ConfigurationService.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    _configParser = (Binding<ConfigurationParser>)linker.requestBinding("com.gt.gtint.free.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.gt.gtint.free.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_configParser);
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public ConfigurationService get() {
    // The constructor does nothing, so the fields stay null until injectMembers runs; an object
    // returned by get has already been through that step.
    ConfigurationService result = new ConfigurationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationService object) {
    object._configParser = _configParser.get();
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._httpUtils = _httpUtils.get();
  }
}
