/*
 * Dagger members-injection binding for SharedResourceUpdateCheckOperation. attach resolves
 * bindings for the three injected fields and for the Operation supertype's members, and
 * getDependencies reports all four as members-injection dependencies. injectMembers then copies
 * each instance into the object's package-private fields and hands the object to the supertype
 * binding. attach has to run before injectMembers, because the bindings are null until then.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceUpdateCheckOperation$$InjectAdapter extends Binding<SharedResourceUpdateCheckOperation> implements MembersInjector<SharedResourceUpdateCheckOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public SharedResourceUpdateCheckOperation$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding usable only to inject an
    // existing object, not to construct one; false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.operation.update.SharedResourceUpdateCheckOperation", false, SharedResourceUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.gt.gtint.free.operation.VersionedEntityMimeTypes", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so Operation's own @Inject fields are filled
    // by its adapter rather than here.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourceUpdateCheckOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // The subclass fields are set first and the Operation fields last, through that class's own
    // binding.
    supertype.injectMembers(object);
  }

}
