package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionDownloadManager>} implementation which satisfies
 * Dagger's encapsulation requirement on Android.
 *
 * @generated
 */
public final class CollectionDownloadManager$$InjectAdapter extends Binding<CollectionDownloadManager> implements MembersInjector<CollectionDownloadManager> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<AbstractEntityDownloadManager> supertype;

  public CollectionDownloadManager$$InjectAdapter() {
    super(null, "members/com.gt.gtint.free.operation.download.CollectionDownloadManager", false, CollectionDownloadManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", CollectionDownloadManager.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", CollectionDownloadManager.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", CollectionDownloadManager.class, getClass().getClassLoader());
    supertype = (Binding<AbstractEntityDownloadManager>)linker.requestBinding("members/com.gt.gtint.free.operation.download.AbstractEntityDownloadManager", CollectionDownloadManager.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding for the injectable members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying the dependencies of all injectable fields in the instance.
   */
  @Override
  public void injectMembers(CollectionDownloadManager object) {
    object._operationFactory = _operationFactory.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }

}
