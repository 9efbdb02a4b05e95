/*
 * Tells Dagger how to fill the three injected instance fields of an existing PreflightPublication;
 * it never constructs one. PreflightPublication's own init asks the application graph to inject
 * itself, and that request ends here. attach looks up the EntityFactory, NetworkExecutor and
 * SettingsService bindings. getDependencies reports all three as members-injection dependencies,
 * and injectMembers copies their current values into the object. attach must run before
 * injectMembers.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code @Inject}-annotated constructors, fields and methods.
 */
public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;

  public PreflightPublication$$InjectAdapter() {
    // With no provide key, this binding only does members injection, and the class does not
    // implement Provider.
    super(null, "members/com.gt.gtint.free.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.NetworkExecutor", PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public void injectMembers(PreflightPublication object) {
    // The constructor reads _settingsService right after injection, so that field must be set
    // here.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
  }

}
