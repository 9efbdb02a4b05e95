/*
 * Dagger members injector for CollectionRefreshOperation. attach asks the linker for the helper
 * binding and for the parent class's members binding, getDependencies reports both, and
 * injectMembers fills _helper and then hands the same object to the EntityRefreshOperation
 * injector so inherited fields are set too. attach must run before injectMembers, because both
 * bindings are null until then.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it injects fields into an existing
    // instance and never constructs one.
    super(null, "members/com.gt.gtint.free.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.gt.gtint.free.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    // The false/true flags let the parent's members binding resolve even if that class declares no
    // injectable members.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }
}
