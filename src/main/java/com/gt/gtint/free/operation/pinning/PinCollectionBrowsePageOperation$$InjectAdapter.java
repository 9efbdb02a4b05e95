package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.glide.DpsSafeKeyGenerator;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code MembersInjectors} for
 * {@link PinCollectionBrowsePageOperation}.
 */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation> {
  /**
   * Bindings for the two injected fields of PinCollectionBrowsePageOperation.
   */
  private Binding<PurgeManager> _purgeManager;
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
  /**
   * Members binding for FileListDownloadOperation, applied after this class's own fields.
   */
  private Binding<FileListDownloadOperation> supertype;

  /**
   * Creates an {@code Binder} of {@code MembersInjectors} for {@link PinCollectionBrowsePageOperation}.
   */
  public PinCollectionBrowsePageOperation$$InjectAdapter() {
    // A null provide key means this binding only injects members. NOT_SINGLETON keeps instances
    // from being shared.
    super(null, "members/com.gt.gtint.free.operation.pinning.PinCollectionBrowsePageOperation", NOT_SINGLETON, PinCollectionBrowsePageOperation.class);
  }

  /**
   * Links members bindings.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.gt.gtint.free.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    // The extra flags let the supertype be linked even if it declares no injectable members.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the members bindings that need to be injected to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with dependencies on this
   * {@code MembersInjector}'s member {@code field} using the
   * specified {@code instance}.
   */
  @Override public void injectMembers(PinCollectionBrowsePageOperation object) {
    // Direct assignment relies on package-private fields, so this adapter must stay in the
    // operation's package.
    object._safeKeyGenerator = _safeKeyGenerator.get();
    object._purgeManager = _purgeManager.get();
    supertype.injectMembers(object);
  }

}
