/*
 * Fills the injected fields of an existing RefreshProductIdsOperation through Dagger's binding
 * graph, because the operation is built with its own constructor rather than by the injector.
 * attach looks up one binding for each dependency and a members binding for the Operation
 * superclass. getDependencies reports those bindings to the graph, and injectMembers reads each
 * one into the object. attach must run before injectMembers, because the binding fields stay null
 * until it does.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation> implements MembersInjector<RefreshProductIdsOperation> {
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public RefreshProductIdsOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it can fill the fields of an
    // existing instance but cannot construct one.
    super(null, "members/com.gt.gtint.free.operation.download.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshProductIdsOperation object) {
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._loggingService = _loggingService.get();
    // Delegating last lets Operation's own injected fields be filled on the same object after this
    // class's three fields.
    supertype.injectMembers(object);
  }

}
