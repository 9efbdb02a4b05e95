/*
 * Lets Dagger fill the injected FileUtils field of a CollectionPurgeOperation built elsewhere,
 * then passes the same object to the members binding of AbstractPurgeOperation; attach must run
 * before injectMembers, because both binding fields stay null until the linker supplies them.
 */
package com.gt.gtint.free.operation.purge;

import com.gt.gtint.free.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code CollectionPurgeOperation} instances.
 */
public final class CollectionPurgeOperation$$InjectAdapter extends Binding<CollectionPurgeOperation> implements MembersInjector<CollectionPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public CollectionPurgeOperation$$InjectAdapter() {
    // The null provide key means this binding only injects fields and never constructs a
    // CollectionPurgeOperation itself.
    super(null, "members/com.gt.gtint.free.operation.purge.CollectionPurgeOperation", false, CollectionPurgeOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", CollectionPurgeOperation.class, getClass().getClassLoader());
    // The false flag lets linking succeed even when AbstractPurgeOperation declares no injected
    // members of its own.
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.purge.AbstractPurgeOperation", CollectionPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionPurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }

}
