package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link DynamicContentUpdateOperationList}
 */
public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList>
    implements
    MembersInjector<DynamicContentUpdateOperationList> {

  /**
   * Binding for the field '_articleViewUtils'
   */
  private Binding<ArticleViewUtils> _articleViewUtils;
  /**
   * Bindings for any superclass fields
   */
  private Binding<OperationList> supertype;

  /**
   * Public constructor for the bindings
   */
  public DynamicContentUpdateOperationList$$InjectAdapter() {
    // The provide key is null, so the graph can only inject members into an existing instance and
    // never constructs one. The constructor takes arguments.
    super(null, "members/com.gt.gtint.free.operation.download.DynamicContentUpdateOperationList",
        false, DynamicContentUpdateOperationList.class);
  }

  /**
   * Attaches the bindings required by the framework
   */
  @Override
  public void attach(Linker linker) {
    // The key is the fully qualified class name. It must match the key under which
    // ArticleViewUtils is bound.
    _articleViewUtils =
        (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", DynamicContentUpdateOperationList.class, getClass().getClassLoader());
    // This uses a "members/" key for the superclass. The two extra flags relax the lookup for a
    // superclass that may have nothing to inject.
    supertype =
        (Binding<OperationList>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationList", DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Add the bindings to required list of dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject the dependencies for this binding
   */
  @Override
  public void injectMembers(DynamicContentUpdateOperationList object) {
    // This writes the package-private field directly, which is why the field is not private.
    object._articleViewUtils = _articleViewUtils.get();
    // Superclass members are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
