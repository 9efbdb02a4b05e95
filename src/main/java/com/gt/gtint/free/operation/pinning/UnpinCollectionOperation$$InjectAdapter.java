/*
 * Dagger members-injection binding for UnpinCollectionOperation. attach asks the linker for
 * bindings to PurgeManager, PinUtils and the Operation members binding. getDependencies reports
 * all three as members-injection dependencies. injectMembers copies the two field values out of
 * their bindings and then hands the object to the supertype binding. attach must run before
 * injectMembers, because the binding fields stay null until it does.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation>
    implements MembersInjector<UnpinCollectionOperation> {
/**
 * An injectable field in UnpinCollectionOperation.
 */
private Binding<PurgeManager> _purgeManager;
/**
 * An injectable field in UnpinCollectionOperation.
 */
private Binding<PinUtils> _pinUtils;
/**
 * A supertype for this binding. We must inject directly on our supertype so it can
 * get injected members.
 */
private Binding<Operation> supertype;

  public UnpinCollectionOperation$$InjectAdapter() {
    // The null provide key means this binding cannot construct instances and only fills members of
    // an existing object. The false flag marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
    // The trailing flags let the Operation members binding resolve even when Operation declares no
    // injectable members of its own.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/com.gt.gtint.free.operation.Operation", UnpinCollectionOperation.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UnpinCollectionOperation object) {
    object._purgeManager = _purgeManager.get();
    object._pinUtils = _pinUtils.get();
    // The subclass fields are set first, and then the Operation binding fills whatever fields
    // Operation itself declares.
    supertype.injectMembers(object);
  }

}
