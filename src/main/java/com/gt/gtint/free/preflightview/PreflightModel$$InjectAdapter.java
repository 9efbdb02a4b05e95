/*
 * Dagger binding that builds PreflightModel and fills its seven injected instance fields. attach
 * resolves one binding per dependency through the Linker. getDependencies reports those bindings
 * so the graph can link them. get and injectMembers then read each binding. attach has to run
 * before get or injectMembers, because until then every Binding field is null. The true passed to
 * the super constructor marks this binding as a singleton, so the graph hands out one shared
 * model.
 */
package com.gt.gtint.free.preflightview;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.utils.AmasParser;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel>
    implements Provider<PreflightModel>, MembersInjector<PreflightModel> {
  /**
   * Each field holds the resolved binding for the PreflightModel field of the same name, and all
   * of them are set together in attach.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AmasParser> _amasParser;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PreferencesService> _preferencesService;

  public PreflightModel$$InjectAdapter() {
    // The provision key is the fully qualified class name, and the member-injection key is that
    // same name prefixed with members/.
    super("com.gt.gtint.free.preflightview.PreflightModel", "members/com.gt.gtint.free.preflightview.PreflightModel", true, PreflightModel.class);
  }

  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>) linker.requestBinding("com.gt.gtint.free.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
  }

  /**
   * All seven bindings go into injectMembersBindings and none go into getBindings. PreflightModel
   * is built with its no-argument constructor and receives its dependencies only through fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * PreflightModel's own constructor already asks the application graph to inject it, because it
   * reads _entityFactory and _signalFactory straight away. injectMembers afterwards assigns the
   * same fields once more from these bindings.
   */
  @Override public PreflightModel get() {
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PreflightModel object) {
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
    object._preferencesService = _preferencesService.get();
  }
}
