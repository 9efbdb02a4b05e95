/*
 * Injects the entitlement and logging services into a RefreshEntitlementsOperation, then hands the
 * object to the Operation members binding for its inherited fields. attach resolves the three
 * bindings that getDependencies reports and injectMembers reads, so it has to run before
 * injection.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RefreshEntitlementsOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting fields
 * </ul>
 * 
 */
public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation> implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public RefreshEntitlementsOperation$$InjectAdapter() {
    // A null provide key with a members key means the binding only injects an existing object and
    // never constructs one.
    super(null, "members/com.gt.gtint.free.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    // Requested by the superclass's members key, so the inherited injectable fields are filled
    // too.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies; none of them is needed to construct the
    // object.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshEntitlementsOperation object) {
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    // Own fields first, then the superclass's.
    supertype.injectMembers(object);
  }

}
