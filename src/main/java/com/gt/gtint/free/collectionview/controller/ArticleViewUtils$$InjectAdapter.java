package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ArticleViewUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the members of {@code ArticleViewUtils}
 * <li>Pretending to be a {@code Provider<ArticleViewUtils>} for
 *     circular dependency elimination.
 */
public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils>
    implements MembersInjector<ArticleViewUtils>, Provider<ArticleViewUtils> {
  /**
   * Null until attach() runs. get() and injectMembers() depend on it.
   */
  private Binding<BackgroundExecutor> _executor;

  public ArticleViewUtils$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, the singleton flag (true,
    // matching @Singleton) and the requesting class.
    super("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", "members/com.gt.gtint.free.collectionview.controller.ArticleViewUtils", true, ArticleViewUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The executor is resolved by its fully qualified key. The class name must match
    // BackgroundExecutor's binding key exactly.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependencies for staticInjections and injections.
   * Add our dependencies to the {@code dependencies} parameter.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is a field dependency, not a constructor one, so it is registered only as a
    // members-injection binding.
    injectMembersBindings.add(_executor);
  }

  /**
   * Used internally to create instances.  Requests injections and
   * returns the fully injected instance.
   */
  @SuppressWarnings("unchecked")
  @Override
  public ArticleViewUtils get() {
    // The no-arg constructor is followed by field injection. The instance is unusable before
    // injectMembers.
    ArticleViewUtils result = new ArticleViewUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies to members.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void injectMembers(ArticleViewUtils object) {
    object._executor = _executor.get();
  }

}
