/*
 * Injects the members of an existing SharedResourceJsonDownloadOperation for Dagger: it fills the
 * entitlement service field and then hands the same object to the base type's members binding.
 * attach must run before getDependencies or injectMembers, because those use the two bindings it
 * resolves.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code SharedResourceJsonDownloadOperation} objects used to perform member injection of implementations of this base type
 */
public final class SharedResourceJsonDownloadOperation$$InjectAdapter extends Binding<SharedResourceJsonDownloadOperation> implements MembersInjector<SharedResourceJsonDownloadOperation> {

    /**
     * Resolved in attach; until then it is null, and injectMembers would fail.
     */
    private Binding<EntitlementService> _entitlementService;
    /**
     * Members-injection binding for FileListDownloadOperation, so the base class fields get filled
     * as well.
     */
    private Binding<FileListDownloadOperation> supertype;

    public SharedResourceJsonDownloadOperation$$InjectAdapter() {
        // There is no provide key, so this binding cannot build an operation; it only fills fields
        // of one made elsewhere.
        super(null, "members/com.gt.gtint.free.operation.download.SharedResourceJsonDownloadOperation", false, SharedResourceJsonDownloadOperation.class);
    }

    @Override public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader());
        // The two flags let the base type be requested under its members key even if it has no
        // injectable fields of its own.
        supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.FileListDownloadOperation", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Only members-injection dependencies are reported, because the operation is built by its own
     * constructor and not by Dagger.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    @Override public void injectMembers(SharedResourceJsonDownloadOperation object) {
        object._entitlementService = _entitlementService.get();
        // Delegates to the base type after filling this class's own field, so each field across
        // the class hierarchy gets filled.
        supertype.injectMembers(object);
    }
}
