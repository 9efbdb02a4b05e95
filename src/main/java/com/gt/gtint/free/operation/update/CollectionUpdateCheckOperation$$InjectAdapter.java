package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injector adapter for the collection update check operation
 */
public final class CollectionUpdateCheckOperation$$InjectAdapter extends Binding<CollectionUpdateCheckOperation> implements MembersInjector<CollectionUpdateCheckOperation> {
    /**
     * Binding constructor
     */
    public CollectionUpdateCheckOperation$$InjectAdapter() {
        // The provide key is null, so this adapter only injects members into instances created
        // with new elsewhere.
        super(null, "members/com.gt.gtint.free.operation.update.CollectionUpdateCheckOperation", false,
                CollectionUpdateCheckOperation.class);
    }

    /**
     * Attached dependencies for the collection update check
     */
    private Binding<CollectionDependencyHelper> _helper;
    /**
     * Holds the superclass member injector so fields declared in EntityUpdateCheckOperation are
     * filled too.
     */
    private Binding<EntityUpdateCheckOperation> supertype;

    /**
     * Attaches the dependencies for the collection update check operation
     * @param linker  Linker to attach with
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding(
                "com.gt.gtint.free.operation.helpers.CollectionDependencyHelper",
                CollectionUpdateCheckOperation.class, getClass().getClassLoader());
        // Requested with the members/ key so the superclass's own adapter fills its @Inject
        // fields.
        supertype = (Binding<EntityUpdateCheckOperation>) linker.requestBinding(
                "members/com.gt.gtint.free.operation.update.EntityUpdateCheckOperation",
                CollectionUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the dependencies for the collection update check operation
     * @param getBindings Dependency set
     * @param injectMembersBindings Member dependency set
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Both bindings belong to member injection only; nothing is added to getBindings because
        // this type is never provided by the graph.
        injectMembersBindings.add(_helper);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects member dependencies for the collection update check operation
     * @param object Operation to inject with
     */
    @Override
    public void injectMembers(CollectionUpdateCheckOperation object)
    {
        object._helper = _helper.get();
        // Each adapter assigns only the fields its class declares, so the superclass fields must
        // come from supertype.
        supertype.injectMembers(object);
    }
}
