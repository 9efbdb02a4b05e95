/*
 * Injects the two dependency fields of a FileListDownloadOperation, then hands the same object to
 * the Operation members binding so that fields declared by Operation are filled too. attach must
 * run before injectMembers, because it resolves the bindings that injectMembers reads.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Used for injecting members of this class.
 */
public final class FileListDownloadOperation$$InjectAdapter extends Binding<FileListDownloadOperation> implements MembersInjector<FileListDownloadOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileUtils> _fileUtils;
  private Binding<Operation> supertype;

  @SuppressWarnings("unchecked")
  public FileListDownloadOperation$$InjectAdapter() {
    // Passes no provide key, only the members key, so this binding fills the fields of an existing
    // instance rather than creating one; false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.operation.FileListDownloadOperation", false, FileListDownloadOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", FileListDownloadOperation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.gt.gtint.free.utils.FileUtils", FileListDownloadOperation.class, getClass().getClassLoader());
    // Requested by its members key, so the Operation class runs its own field injection instead of
    // providing an instance.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.gt.gtint.free.operation.Operation", FileListDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Own fields are set first, then the supertype binding injects the fields that Operation
   * declares.
   */
  @Override public void injectMembers(FileListDownloadOperation object) {
    object._purgeManager = _purgeManager.get();
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }

}
