package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<ManifestJsonParseOperation> implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owning the dependency links between ManifestJsonParseOperation and
 *     its dependencies.</li>
 * <li>Being a completely generated class which interfaces only with other
 *     generated code.  This allows [jruby, proguard, ...] to do their magic
 *     without being tripped up by the enhancement or proxy techniques
 *     employed by many J?EE spec implementations.</li>
 * </ul>
 */
public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation> {
  /**
   * Each binding is filled by attach and resolved to an instance on every injectMembers call.
   */
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    // The "members/" key marks a members-only binding; passing null as the provider key means this
    // adapter cannot construct the operation, because the constructor takes arguments and is not
    // injectable.
    super(null, "members/com.gt.gtint.free.operation.download.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    // Operation is requested as a members binding with the last two flags, so its own injected
    // fields are set after this class's fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect the transitive dependencies for the injector's
   * static graph validation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings are added as members dependencies, since this class is filled by field
    // injection, not built by the graph.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    // The superclass is injected last; reordering is harmless only while Operation's fields do not
    // depend on these.
    supertype.injectMembers(object);
  }

}
