/*
 * Injects the members of an existing SharedResourcesDownloadOperationBucket for Dagger: it sets
 * the operation factory field and then passes the object on to the OperationBucket members
 * binding. attach must resolve both bindings before getDependencies or injectMembers is called.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code SharedResourcesDownloadOperationBucket} objects used to perform member injection of implementations of this base type
 */
public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends Binding<SharedResourcesDownloadOperationBucket> implements MembersInjector<SharedResourcesDownloadOperationBucket> {

    /**
     * Resolved in attach; injectMembers reads it through get().
     */
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationBucket> supertype;

    public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
        // There is no provide key, so this binding fills fields of a bucket built elsewhere but
        // never constructs one.
        super(null, "members/com.gt.gtint.free.operation.download.SharedResourcesDownloadOperationBucket", false, SharedResourcesDownloadOperationBucket.class);
    }

    @Override public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
        // The flags allow OperationBucket to be requested by its members key even if it has no
        // injectable fields itself.
        supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only members-injection dependencies are listed, because the bucket is constructed by its
        // own constructor.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override public void injectMembers(SharedResourcesDownloadOperationBucket object) {
        // The factory is set before the base type's members are injected.
        object._operationFactory = _operationFactory.get();
        supertype.injectMembers(object);
    }
}
