/*
 * Members-injection binding for OperationProgressWheel. attach requests the ThreadUtils binding
 * and the ProgressWheel members binding, and both are reported as members-injection dependencies.
 * injectMembers sets _threadUtils and then lets the supertype binding inject whatever
 * ProgressWheel itself declares.
 */
package com.gt.gtint.free.collectionview.view;

import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressWheel$$InjectAdapter extends Binding<OperationProgressWheel>
  implements MembersInjector<OperationProgressWheel> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ProgressWheel> supertype;

  public OperationProgressWheel$$InjectAdapter() {
    super(null, "members/com.gt.gtint.free.collectionview.view.OperationProgressWheel", false, OperationProgressWheel.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", OperationProgressWheel.class, getClass().getClassLoader());
    // The members/ key asks for a binding that injects into this existing object rather than one
    // that constructs a ProgressWheel.
    supertype = (Binding<ProgressWheel>)linker.requestBinding("members/com.gt.gtint.free.collectionview.view.ProgressWheel", OperationProgressWheel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(OperationProgressWheel object) {
    object._threadUtils = _threadUtils.get();
    // The subclass field is set first, then the superclass members through the chained binding, so
    // one call fills the whole object.
    supertype.injectMembers(object);
  }
}
