/*
 * Provides dagger members injection for HtmlArticleContentViewController. attach asks the Linker
 * for the ContentFactory binding, the ArticleViewUtils binding and the superclass's members
 * binding. getDependencies reports all three as members-injection dependencies, and injectMembers
 * fills the two fields from their bindings before passing the object to the superclass binding.
 * attach has to run before injectMembers, because the three binding fields stay null until it
 * does.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController> implements MembersInjector<HtmlArticleContentViewController> {
  private Binding<ContentFactory> _contentFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<AbstractArticleContentViewController> supertype;

  public HtmlArticleContentViewController$$InjectAdapter() {
    // The provide key is null and only a "members/" key is given, so this binding only injects
    // fields into an existing instance and never constructs one. The false flag marks it as not a
    // singleton.
    super(null, "members/com.gt.gtint.free.collectionview.controller.HtmlArticleContentViewController", false, HtmlArticleContentViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.gt.gtint.free.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
    // The two extra flags set mustHaveInjections to false and library to true, so the superclass
    // binding is accepted even if the superclass has no injectable members of its own.
    supertype = (Binding<AbstractArticleContentViewController>) linker.requestBinding("members/com.gt.gtint.free.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlArticleContentViewController object) {
    object._contentFactory = _contentFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    // This class's own fields are filled first, and then the superclass fields are injected into
    // the same object.
    supertype.injectMembers(object);
  }

}
