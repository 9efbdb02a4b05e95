package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dependency Injector for the collection visibility check operation
 */
public final class CollectionVisibilityCheckOperation$$InjectAdapter extends Binding<CollectionVisibilityCheckOperation> implements MembersInjector<CollectionVisibilityCheckOperation> {
    /**
     * Binding constructor
     */
    public CollectionVisibilityCheckOperation$$InjectAdapter() {
        // The provide key is null, so this adapter only injects members into instances created
        // with new elsewhere.
        super(null, "members/com.gt.gtint.free.operation.update.CollectionVisibilityCheckOperation", false,
                CollectionVisibilityCheckOperation.class);
    }

    /**
     * Attached dependencies
     */
    private Binding<EntitlementService> _entitlementService;
    /**
     * Holds the superclass member injector so fields declared in EntityUpdateCheckOperation, such
     * as the entity factory, get filled.
     */
    private Binding<EntityUpdateCheckOperation> supertype;

    /**
     * Attach dependencies for collection visibility check operation
     * @param linker Linker to attach with
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "com.gt.gtint.free.entitlement.EntitlementService",
                CollectionVisibilityCheckOperation.class,
                getClass().getClassLoader());
        // Requested with the members/ key so the superclass's own adapter fills its @Inject
        // fields.
        supertype = (Binding<EntityUpdateCheckOperation>) linker.requestBinding(
                "members/com.gt.gtint.free.operation.update.EntityUpdateCheckOperation",
                CollectionVisibilityCheckOperation.class,
                getClass().getClassLoader(),
                false, true);
    }

    /**
     * Returns dependencies for collection visibility check operation
     * @param getBindings Dependency Set
     * @param injectMembersBindings Member Dependency Set
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Both bindings belong to member injection only; nothing goes into getBindings because
        // this type is never provided by the graph.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects member dependencies for collection visibility check operation
     * @param object Operation to inject with
     */
    @Override public void injectMembers(CollectionVisibilityCheckOperation object)
    {
        // Assigns only this class's field, then delegates so the superclass fields are filled as
        // well.
        object._entitlementService = _entitlementService.get();
        supertype.injectMembers(object);
    }
}
