package com.gt.gtint.free.operation;

import com.gt.gtint.free.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RefreshOffersOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the binding's members directly with {@link #injectMembers}.
 * <li>Reporting on all injectable dependencies for construction and
 *     {@code injectMembers()}, via {@link #getDependencies}.
 * </ul>
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    // The provide key is null because the only constructor takes an element, so Dagger cannot
    // build this class. Callers construct it and this adapter fills its fields. NOT_SINGLETON
    // gives a fresh binding for each instance.
    super(null, "members/com.gt.gtint.free.operation.RefreshOffersOperation", NOT_SINGLETON, RefreshOffersOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run
   * time according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // Requests Operation's members binding so fields injected in the superclass are filled too.
    // The false flag lets Operation have no @Inject fields at all.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed to inject this binding's members to
   * the injectMembersBindings param.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  // getBindings stays empty because construction is never done here. Only member bindings are
	  // reported.
	  injectMembersBindings.add(_entitlementService);
	  injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with Dagger's {@link javax.inject.Inject}
   * annotation.
   */
  @Override public void injectMembers(RefreshOffersOperation object) {
	  object._entitlementService = _entitlementService.get();
	  // This class's own field is set first, then the superclass fields.
	  supertype.injectMembers(object);
  }
}
