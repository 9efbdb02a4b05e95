/*
 * Fills the static dependencies of PagedChunk that every instance shares. attach asks the linker
 * for six bindings, one per service, keyed by the service's fully qualified class name and
 * requested on behalf of PagedChunk. inject then copies each binding's current value into the
 * matching static field of PagedChunk. attach must run before inject, because inject calls get()
 * on the bindings that attach stores.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.ExceptionUtils;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PagedChunk$$StaticInjection extends StaticInjection {
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<SignalFactory> _signalFactory;
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    // Each request names PagedChunk as the requesting class and uses this class's own class
    // loader, so linking errors are reported against PagedChunk.
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.gt.gtint.free.utils.ExceptionUtils", PagedChunk.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", PagedChunk.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", PagedChunk.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", PagedChunk.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", PagedChunk.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", PagedChunk.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // These are static assignments, so one value is shared by all PagedChunk instances. Both
    // PagedChunk constructors call _signalFactory.createSignal(), so inject must run before any
    // PagedChunk is constructed.
    PagedChunk._exceptionUtils = _exceptionUtils.get();
    PagedChunk._httpUtils = _httpUtils.get();
    PagedChunk._settingsService = _settingsService.get();
    PagedChunk._entityParser = _entityParser.get();
    PagedChunk._signalFactory = _signalFactory.get();
    PagedChunk._persistenceManager = _persistenceManager.get();
  }
}
