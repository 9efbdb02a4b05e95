package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code MembersInjectors} for
 * {@link PinCollectionArticlesOperation}.
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  /**
   * Bindings for the three injected fields of PinCollectionArticlesOperation.
   */
  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  /**
   * Members binding for Operation. It runs after this class's own fields are set.
   */
  private Binding<Operation> supertype;

  /**
   * Creates an {@code Binder} of {@code MembersInjectors} for {@link PinCollectionArticlesOperation}.
   */
  public PinCollectionArticlesOperation$$InjectAdapter() {
    // A null provide key means this binding only injects members. NOT_SINGLETON keeps instances
    // from being shared.
    super(null, "members/com.gt.gtint.free.operation.pinning.PinCollectionArticlesOperation", NOT_SINGLETON, PinCollectionArticlesOperation.class);
  }

  /**
   * Links members bindings.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.gt.gtint.free.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // The extra flags let Operation be linked even though it may declare no injectable members.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the members bindings that need to be injected to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with dependencies on this
   * {@code MembersInjector}'s member {@code field} using the
   * specified {@code instance}.
   */
  @Override public void injectMembers(PinCollectionArticlesOperation object) {
    // Direct assignment needs the fields to be package-private, so this adapter must stay in the
    // operation's package.
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._pinUtils = _pinUtils.get();
    supertype.injectMembers(object);
  }

}
