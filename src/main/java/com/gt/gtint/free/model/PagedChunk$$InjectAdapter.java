package com.gt.gtint.free.model;

import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding{@code <PagedChunk>} used to inject members into an instance of {@code PagedChunk}.
 */
public final class PagedChunk$$InjectAdapter extends Binding<PagedChunk> implements MembersInjector<PagedChunk>, Provider<PagedChunk>
{
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;

  /**
   * Creates a binding to a member that wants to be injected at runtime.
   */
  public PagedChunk$$InjectAdapter() {
    super("com.gt.gtint.free.model.PagedChunk", "members/com.gt.gtint.free.model.PagedChunk", false, PagedChunk.class);
  }

  /**
   * Links the dependencies of this binding to their actual bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", PagedChunk.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", PagedChunk.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", PagedChunk.class, getClass().getClassLoader());
  }

  /**
   * Collects the direct dependencies of this binding into the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
  }

  /**
   * Returns this binding's value.
   */
  @Override
  public PagedChunk get() {
    // Static injection must already have run, because the constructor reads _signalFactory.
    PagedChunk result = new PagedChunk();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(PagedChunk object) {
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
  }
}
