/*
 * Dagger members-injection adapter that gives each ParallelActionTask its background executor:
 * attach requests the executor binding by key, getDependencies lists it for member injection, and
 * injectMembers stores the executor that the binding supplies in the task's field.
 */
package com.gt.gtint.free.content.overlays.binding;

import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // With a null first argument this adapter only injects members and provides no instances.
    super(null, "members/com.gt.gtint.free.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // attach must have run first; before that _backgroundExecutor is null.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
