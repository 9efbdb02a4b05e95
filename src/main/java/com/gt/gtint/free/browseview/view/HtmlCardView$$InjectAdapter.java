/*
 * Dagger members injector for HtmlCardView, used when the card calls inject on the application
 * graph. attach() must run first: it asks the Linker for one binding per injected field, plus the
 * members binding of CardView. getDependencies() then reports all of them to the graph.
 * injectMembers() copies an instance from each field binding into the card and hands the card to
 * the CardView binding, so the fields declared on the superclass are filled as well.
 */
package com.gt.gtint.free.browseview.view;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.ViewUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView> implements MembersInjector<HtmlCardView> {
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ViewUtils> _viewUtils;
  private Binding<CardView> _supertypeBinding;

  public HtmlCardView$$InjectAdapter() {
    // The provide key is null and only a "members/" key is given, so this binding never creates an
    // HtmlCardView. It only fills the fields of an instance that already exists, and it is not a
    // singleton.
    super(null, "members/com.gt.gtint.free.browseview.view.HtmlCardView", false, HtmlCardView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Every request names HtmlCardView as the requiring class, so an error for a missing binding
    // points back to the card view.
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.gt.gtint.free.operation.OperationManager", HtmlCardView.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", HtmlCardView.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", HtmlCardView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", HtmlCardView.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", HtmlCardView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", HtmlCardView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", HtmlCardView.class, getClass().getClassLoader());
    _viewUtils = (Binding<ViewUtils>) linker.requestBinding("com.gt.gtint.free.utils.ViewUtils", HtmlCardView.class, getClass().getClassLoader());
    // Uses CardView's "members/" key rather than a provide key, because this binding is used only
    // to inject CardView's own fields into the same object.
    _supertypeBinding = (Binding<CardView>) linker.requestBinding("members/com.gt.gtint.free.browseview.view.CardView", HtmlCardView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_viewUtils);
    injectMembersBindings.add(_supertypeBinding);
  }

  @Override
  public void injectMembers(HtmlCardView object) {
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._viewUtils = _viewUtils.get();
    // Supertype fields are injected after this class's own fields, by passing the same object to
    // CardView's members binding.
    _supertypeBinding.injectMembers(object);
  }

}
