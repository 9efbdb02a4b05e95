/*
 * Dagger members injector for LayoutRefreshOperation. attach resolves the EntityFactory,
 * BackgroundExecutor and parent members bindings, and getDependencies reports all three as members
 * dependencies. injectMembers sets the layout operation's own two fields, then delegates to the
 * EntityRefreshOperation injector. attach must precede injectMembers.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    super(null, "members/com.gt.gtint.free.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    // Requested as a library binding that need not have injections, matching how the other refresh
    // injectors link to their parents.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LayoutRefreshOperation object) {
    // LayoutRefreshOperation declares its own _entityFactory, which hides the parent's field; this
    // sets the subclass copy, and the supertype call below sets the parent's.
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }
}
