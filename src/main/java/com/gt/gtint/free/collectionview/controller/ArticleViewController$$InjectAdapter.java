/*
 * Supplies Dagger members injection for ArticleViewController. attach asks the Linker for one
 * binding per injected field, plus a members binding for AbstractEntityViewController.
 * getDependencies reports all ten as members-injection dependencies. injectMembers copies each
 * resolved instance into the matching package-visible field of the controller, then lets the
 * supertype binding fill the inherited fields. attach has to run before injectMembers, because
 * every binding field stays null until attach assigns it.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.placeholder.peekaboo.PeekabooManager;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<PurgeManager> _purgeManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<AbstractEntityViewController> supertype;

  public ArticleViewController$$InjectAdapter() {
    // The null first argument gives this binding no provide key, so it is known only by the
    // "members/" key and only injects fields into an existing instance.
    super(null, "members/com.gt.gtint.free.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by string key, so each key must be the exact fully qualified name of
    // the field's type; a renamed or moved type would make linking fail.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.gt.gtint.free.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.gt.gtint.free.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", ArticleViewController.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", ArticleViewController.class, getClass().getClassLoader());
    // The "members/" prefix asks for the superclass's field injector rather than a provider of an
    // AbstractEntityViewController instance.
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.gt.gtint.free.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, because the
    // controller's constructor is not injected; only its fields are.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    // Each get() resolves the instance from the linked binding at injection time, so these fields
    // are non-private and are filled only once the graph is linked.
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._purgeManager = _purgeManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._operationFactory = _operationFactory.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionEvents = _collectionEvents.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // The superclass fields are injected after this class's own fields, and with the same object.
    supertype.injectMembers(object);
  }

}
