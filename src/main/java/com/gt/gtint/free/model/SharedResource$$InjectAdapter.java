/*
 * Lets Dagger 1 build and inject SharedResource objects. attach looks up the members binding of
 * Entity, and getDependencies reports that binding so the linker resolves it first. get builds an
 * object with the no-argument constructor, then hands it to that Entity binding. SharedResource
 * declares no injected instance fields of its own, so all member injection goes through Entity's
 * binding.
 */
package com.gt.gtint.free.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharedResource$$InjectAdapter extends Binding<SharedResource> implements MembersInjector<SharedResource>, Provider<SharedResource> {
  private Binding<Entity> supertype;

  public SharedResource$$InjectAdapter() {
    // The provide key and members key name the class, and false marks the binding as not a
    // singleton, so each get() call returns a fresh object.
    super("com.gt.gtint.free.model.SharedResource", "members/com.gt.gtint.free.model.SharedResource", false, SharedResource.class);
  }

  @Override public void attach(Linker linker) {
    supertype = (Binding<Entity>) linker.requestBinding("members/com.gt.gtint.free.model.Entity", SharedResource.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  /**
   * No instance is cached: every call constructs a new SharedResource and injects it.
   */
  @Override public SharedResource get() {
    SharedResource result = new SharedResource();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SharedResource object) {
    supertype.injectMembers(object);
  }
}
