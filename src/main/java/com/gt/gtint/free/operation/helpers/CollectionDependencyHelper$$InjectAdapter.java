/*
 * Builds and fills CollectionDependencyHelper instances for Dagger's object graph, with one
 * binding per injected field. The linker first calls attach to resolve the six bindings,
 * getDependencies then reports them to the graph, and get or injectMembers finally reads a value
 * from each one. The fields read here are populated only by attach, so attach must run before get
 * or injectMembers, or those calls fail on null bindings. get calls the no-argument constructor
 * and then delegates field assignment to injectMembers.
 */
package com.gt.gtint.free.operation.helpers;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CollectionDependencyHelper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the constructor {@link CollectionDependencyHelper#CollectionDependencyHelper()}
 * <li>Injecting the {@link CollectionDependencyHelper#_entityFactory} field.
 * <li>Injecting the {@link CollectionDependencyHelper#_entityParser} field.
 * <li>Injecting the {@link CollectionDependencyHelper#_executor} field.
 * <li>Injecting the {@link CollectionDependencyHelper#_settingsService} field.
 * <li>Injecting the {@link CollectionDependencyHelper#_httpUtils} field.
 * <li>Injecting the {@link CollectionDependencyHelper#_entitlementService} field.
 * <li>Providing the {@link CollectionDependencyHelper} for injection.
 * </ul>
 * 
 */
public final class CollectionDependencyHelper$$InjectAdapter extends Binding<CollectionDependencyHelper> implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {
  /**
   * Each field holds the resolved binding for the matching field of CollectionDependencyHelper;
   * all are null until attach runs.
   */
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<EntitlementService> _entitlementService;
  public CollectionDependencyHelper$$InjectAdapter() {
    // The first key is the provide key and the second is the members-injection key; the true flag
    // marks the binding as a singleton, matching the @Singleton annotation on the class.
    super("com.gt.gtint.free.operation.helpers.CollectionDependencyHelper", "members/com.gt.gtint.free.operation.helpers.CollectionDependencyHelper", true, CollectionDependencyHelper.class);
  }
  /**
   * Each binding is requested by the fully qualified name of its type, with
   * CollectionDependencyHelper given as the requesting class and this adapter's class loader used
   * for lookup.
   */
  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", CollectionDependencyHelper.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", CollectionDependencyHelper.class, getClass().getClassLoader());
  }
  /**
   * All six bindings are field dependencies, so they go only into injectMembersBindings;
   * getBindings is left empty because the constructor takes no parameters.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_entitlementService);
  }
  /**
   * A fresh instance is built on each call here; any singleton caching depends on the Binding
   * machinery rather than on this method.
   */
  @Override public CollectionDependencyHelper get() {
    CollectionDependencyHelper result = new CollectionDependencyHelper();
    injectMembers(result);
    return result;
  }
  /**
   * Each field is assigned from its binding's get, overwriting any value already set on the
   * object.
   */
  @Override public void injectMembers(CollectionDependencyHelper object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._entitlementService = _entitlementService.get();
  }
}
