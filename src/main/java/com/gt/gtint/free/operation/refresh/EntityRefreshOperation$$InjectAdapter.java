/*
 * Dagger members injector for EntityRefreshOperation. attach resolves one binding for each of the
 * five injected services plus the Operation members binding. getDependencies lists all six so the
 * graph can validate them. injectMembers copies each service into the operation's package-visible
 * fields and finally delegates to the Operation injector for inherited members. Subclass
 * injectors, such as the collection and layout ones, call this injector through their own
 * supertype binding, so its injectMembers runs after their own field assignments. attach must run
 * before either of the other methods, because until then every binding field is null.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // The null provide key means this binding never creates operations; callers construct them
    // with their entity and then request field injection.
    super(null, "members/com.gt.gtint.free.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.gt.gtint.free.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    // Requested with mustHaveInjections false, so linking still works if Operation declares no
    // injected fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    // All six go into the members set only, because this injector provides no instances, so
    // nothing goes into getBindings.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityRefreshOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    // Each get() is called once per injected object; whether the instances are shared depends on
    // how those bindings are scoped.
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // The superclass's members are injected last, after this class's own fields.
    supertype.injectMembers(object);
  }
}
