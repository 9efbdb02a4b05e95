/*
 * Members-injection binding for OperationProgressBar. attach resolves the ThreadUtils binding
 * through the linker, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies the resolved instance into the view's _threadUtils field. attach must run
 * before injectMembers, because the field binding is null until then.
 */
package com.gt.gtint.free.collectionview.view;

import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressBar$$InjectAdapter extends Binding<OperationProgressBar>
  implements MembersInjector<OperationProgressBar> {
  private Binding<ThreadUtils> _threadUtils;

  public OperationProgressBar$$InjectAdapter() {
    // A null provider key and a false singleton flag mean this binding only injects into an
    // existing view; it does not construct one.
    super(null, "members/com.gt.gtint.free.collectionview.view.OperationProgressBar", false, OperationProgressBar.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", OperationProgressBar.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OperationProgressBar object) {
    object._threadUtils = _threadUtils.get();
  }
}
