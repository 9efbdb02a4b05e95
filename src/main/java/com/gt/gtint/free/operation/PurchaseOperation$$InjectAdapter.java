/*
 * Injects the purchasing and entitlement services into a PurchaseOperation, then lets the
 * Operation members binding fill the inherited fields. attach resolves the three bindings that
 * getDependencies reports and injectMembers reads, so it has to run before injection.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PurchaseOperation>} implementation which satisfies Dagger's infrastructure
 * requirements including:
 * <ul>
 * <li>Injecting fields
 * </ul>
 * 
 */
public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation> implements MembersInjector<PurchaseOperation> {
  private Binding<PurchasingService> _purchasingService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public PurchaseOperation$$InjectAdapter() {
    // A null provide key with only a members key means this binding fills the fields of an
    // existing object and does not construct one.
    super(null, "members/com.gt.gtint.free.operation.PurchaseOperation", false, PurchaseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.gt.gtint.free.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
    // The members key for Operation targets the superclass's injectable fields rather than a
    // provided instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PurchaseOperation object) {
    object._purchasingService = _purchasingService.get();
    object._entitlementService = _entitlementService.get();
    // The subclass fields are set before the superclass binding injects the inherited ones.
    supertype.injectMembers(object);
  }

}
