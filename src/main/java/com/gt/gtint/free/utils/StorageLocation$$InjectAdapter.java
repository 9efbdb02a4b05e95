package com.gt.gtint.free.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<StorageLocation>} implementation which satisfies Dagger's
 * static-memberinjections-only requirements. If {@link StorageLocation} has any
 * {@code @Inject} annotations on its constructor,
 * along with this class will be a JIT binding in the default ("") namespace
 * which actually provisions instances.
 *
 * @see com.gt.gtint.free.utils.StorageLocation
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key means this adapter only injects fields. StorageLocation instances are
    // always created with new, never by the graph.
    super(null, "members/com.gt.gtint.free.utils.StorageLocation", false, StorageLocation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time as
   * required by javax.inject.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified class names and must stay in step with the field types.
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.gt.gtint.free.utils.StorageUtils", StorageLocation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", StorageLocation.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve dependencies of {@link StorageLocation}s
   * annotated constructor when considering Linker errors.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field injections, so they go into the members set rather than getBindings.
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code Provider<StorageLocation>}.
   */
  @Override
  public void injectMembers(StorageLocation object) {
    // The fields are package visible so this adapter, in the same package, can assign them
    // directly. Making them private would break injection.
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
