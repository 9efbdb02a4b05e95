/*
 * Lets the injector build a PersistenceManager: attach resolves the ModelObjectCache and
 * ApplicationOpenHelper bindings by key, getDependencies lists both as member-injection
 * dependencies, and get uses the no-argument constructor and then injectMembers to set the two
 * fields. attach must run before get or injectMembers, since the binding fields are null until
 * then.
 */
package com.gt.gtint.free.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on PersistenceManager.
    super("com.gt.gtint.free.persistence.PersistenceManager", "members/com.gt.gtint.free.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.gt.gtint.free.persistence.ModelObjectCache", PersistenceManager.class, getClass().getClassLoader());
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.gt.gtint.free.persistence.ApplicationOpenHelper", PersistenceManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = _modelObjectCache.get();
    object._helper = _helper.get();
  }

}
