/*
 * Resolves the PersistenceManager binding in attach, and in inject stores its instance in
 * ArticleSharedResource's static field, so attach must come first.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.gt.gtint.free.persistence.PersistenceManager", ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // getDao reads this field, so this must run before the first DAO use.
    ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }
}
