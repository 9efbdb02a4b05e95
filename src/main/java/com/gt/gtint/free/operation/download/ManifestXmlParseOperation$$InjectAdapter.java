package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ManifestXmlParseOperation>} which supports member injections
 * of that type and its supertypes.
 */
public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation> implements MembersInjector<ManifestXmlParseOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  /** Creates a binding for {@code ManifestXmlParseOperation} injections. */
  public ManifestXmlParseOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members into an existing instance and
    // never constructs the operation. The false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.operation.download.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
  }

  /** Links requested bindings to the Dagger configuration. */
  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
    // The false and true let linking succeed even when Operation has no injectable members of its
    // own.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  /** Adds this binding's dependencies to {@code injectMembersBindings}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are added, since nothing is injected through the constructor.
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  /** Injects any {@code @Inject} annotated fields in the given instance. */
  @Override
  public void injectMembers(ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    // _purgeManager is assigned before the supertype's members are injected.
    supertype.injectMembers(object);
  }
}
