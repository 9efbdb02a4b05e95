/*
 * Fills the injected PurgeManager field of an existing SharedResourceDownloadOperation, then lets
 * the FileListDownloadOperation members binding fill the inherited fields. attach must have
 * resolved both bindings before injectMembers is called.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceDownloadOperation$$InjectAdapter extends Binding<SharedResourceDownloadOperation> implements MembersInjector<SharedResourceDownloadOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileListDownloadOperation> supertype;

  public SharedResourceDownloadOperation$$InjectAdapter() {
    super(null, "members/com.gt.gtint.free.operation.download.SharedResourceDownloadOperation", false, SharedResourceDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", SharedResourceDownloadOperation.class, getClass().getClassLoader());
    // The "members/" key requests the superclass's field-injection binding rather than a provider,
    // so it injects fields only.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.FileListDownloadOperation", SharedResourceDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourceDownloadOperation object) {
    object._purgeManager = _purgeManager.get();
    // The subclass field is set first, then the superclass fields on the same object.
    supertype.injectMembers(object);
  }

}
