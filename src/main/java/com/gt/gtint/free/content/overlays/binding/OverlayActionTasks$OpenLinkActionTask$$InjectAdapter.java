/*
 * Dagger members-injection adapter for OpenLinkActionTask. attach looks up bindings for the file,
 * thread and shared-resource helpers by key. getDependencies reports them as member-injection
 * dependencies, and injectMembers copies an instance from each into the task's fields. attach must
 * run before injectMembers, since the three binding fields stay null until then.
 */
package com.gt.gtint.free.content.overlays.binding;

import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<FileUtils> _fileUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The null first argument means this adapter provides no instances of its own; it only fills
    // the fields of existing tasks, and it is not a singleton.
    super(null, "members/com.gt.gtint.free.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into the members set, not getBindings, because all three are field injections.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    object._fileUtils = _fileUtils.get();
    object._threadUtils = _threadUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
