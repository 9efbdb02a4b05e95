/*
 * Dagger binding that builds ArticleSharedResource objects with the no-argument constructor. It
 * fills their members by delegating to the members binding of DynamicContentSharedResource, which
 * attach resolves through the linker. attach must run before get or injectMembers, because
 * supertype stays null until then.
 */
package com.gt.gtint.free.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for ArticleSharedResource.
 */
public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource> implements MembersInjector<ArticleSharedResource>, Provider<ArticleSharedResource> {
  private Binding<DynamicContentSharedResource> supertype;

  public ArticleSharedResource$$InjectAdapter() {
    super("com.gt.gtint.free.model.joins.ArticleSharedResource", "members/com.gt.gtint.free.model.joins.ArticleSharedResource", false, ArticleSharedResource.class);
  }
  @Override public void attach(Linker linker) {
    supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.gt.gtint.free.model.joins.DynamicContentSharedResource", ArticleSharedResource.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring the supertype as a members-injection dependency makes the linker resolve and
    // attach it along with this binding.
    injectMembersBindings.add(supertype);
  }
  @Override public ArticleSharedResource get() {
    ArticleSharedResource result = new ArticleSharedResource();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(ArticleSharedResource object) {
    supertype.injectMembers(object);
  }
}
