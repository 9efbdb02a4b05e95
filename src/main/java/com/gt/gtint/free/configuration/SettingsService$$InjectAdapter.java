/*
 * Supplies SettingsService to Dagger's object graph. The Linker calls attach, which looks up the
 * seven dependency bindings by key. getDependencies reports them all so the graph can link them.
 * get then resolves each binding and passes the values to the SettingsService constructor.
 */
package com.gt.gtint.free.configuration;

import com.gt.gtint.free.utils.BackdoorUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService>
{
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter() { super("com.gt.gtint.free.configuration.SettingsService", "members/com.gt.gtint.free.configuration.SettingsService", true, SettingsService.class); }

  @Override
  public void attach(Linker linker) {
    // Each request uses the dependency's fully qualified class name as its key and names
    // SettingsService as the class that needs it.
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.gt.gtint.free.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.gt.gtint.free.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.gt.gtint.free.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // injectMembersBindings is left untouched because every dependency arrives through the
    // constructor, not through injected fields.
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }

  @Override
  public SettingsService get() {
    // The arguments follow the constructor's parameter order: reader, executor, network utils,
    // backdoor utils, configuration service, HTTP utils, preferences. Each call runs that
    // constructor, which reads the local settings and queues an endpoint refresh.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
    return result;
  }
}
