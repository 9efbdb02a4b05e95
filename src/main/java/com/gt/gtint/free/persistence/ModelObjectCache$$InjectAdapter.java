package com.gt.gtint.free.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ModelObjectCache} that constructs instances
 * using {@link ModelObjectCache#ModelObjectCache()
 * ModelObjectCache()} and injects members using
 * {@link ModelObjectCache#applicationGraph}
 * and {@link ReferenceObjectCache}.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // ModelObjectCache.
    super("com.gt.gtint.free.persistence.ModelObjectCache", "members/com.gt.gtint.free.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  /**
   * Links the bindings provided by this adapter to other adapters and then
   * requests the adapters for members and parameters that are injectable.
   *
   * @param linker To request bindings from.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The application ObjectGraph itself is injected so the cache can inject model objects as they
    // are stored.
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class, getClass().getClassLoader());
    // This requests the members-only binding of the ORMLite superclass, so its injectable fields
    // are filled without constructing one.
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this adapter's dependent bindings to the supplied sets. This is used
   * to collect all of the bindings for a given object graph.
   *
   * @param getBindings         To append this adapter's bindings to.
   * @param injectMembersBindings To append this adapter's members bindings to.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // There are no constructor parameters, so getBindings gets nothing.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of the object passed to the constructor.
   */
  @Override
  public ModelObjectCache get() {
    // applicationGraph is still null during the constructor and is only set by injectMembers
    // below.
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the supplied object.
   *
   * @param object to have any members injected onto.
   */
  @Override
  public void injectMembers(ModelObjectCache object) {
    object.applicationGraph = applicationGraph.get();
    // The subclass field is assigned first, then the superclass members are injected.
    supertype.injectMembers(object);
  }
}
