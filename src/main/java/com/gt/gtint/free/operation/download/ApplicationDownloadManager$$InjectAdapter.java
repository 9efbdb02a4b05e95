/*
 * Dagger binding that builds ApplicationDownloadManager. attach asks the linker for bindings of
 * the three constructor dependencies, getDependencies reports those same bindings, and get calls
 * the constructor with their current values. attach must run before get, or the binding fields are
 * still null.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ApplicationDownloadManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the ApplicationDownloadManager constructor</li>
 * </ul>
 */
public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<OperationManager> operationManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // Passes the provide key, the members key, the singleton flag set to true and the class that
    // requires these bindings.
    super("com.gt.gtint.free.operation.download.ApplicationDownloadManager", "members/com.gt.gtint.free.operation.download.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified type name, with this class's loader used
    // to resolve it.
    threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>)linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    operationManager = (Binding<OperationManager>)linker.requestBinding("com.gt.gtint.free.operation.OperationManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the constructor dependencies to the given set of bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(operationManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    // Builds a new instance on every call; reuse is left to Dagger's singleton handling, enabled
    // by the flag passed above.
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), operationManager.get());
    return result;
  }

}
