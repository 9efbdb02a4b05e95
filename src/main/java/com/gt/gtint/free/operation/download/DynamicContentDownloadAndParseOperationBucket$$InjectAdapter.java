/*
 * Fills the injected fields of DynamicContentDownloadAndParseOperationBucket for the Dagger
 * runtime's linker-based bindings. attach looks up one binding per field, plus the superclass's
 * members binding, by string key. getDependencies reports those bindings to the graph.
 * injectMembers copies each binding's instance into the object's package-visible fields and then
 * lets the OperationBucket binding inject the inherited fields. attach must run before
 * getDependencies or injectMembers, since until then every binding field is null.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperationBucket$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperationBucket> implements MembersInjector<DynamicContentDownloadAndParseOperationBucket> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<OperationBucket> supertype;

    public DynamicContentDownloadAndParseOperationBucket$$InjectAdapter() {
        // The null first argument means this binding provides no instances and only injects
        // members, which fits a class whose only constructor takes arguments.
        super(null, "members/com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationBucket", false, DynamicContentDownloadAndParseOperationBucket.class);
    }

    @Override
    public void attach(Linker linker) {
        this._operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        this._purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        this._sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        // The "members/" key requests the superclass's members injector rather than a provider, so
        // OperationBucket's own injected fields are filled as well.
        this.supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationBucket", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings go into the members set, and getBindings stays empty because no
        // constructor parameters are injected.
        injectMembersBindings.add(this._operationFactory);
        injectMembersBindings.add(this._purgeManager);
        injectMembersBindings.add(this._sharedResourceUtils);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public void injectMembers(DynamicContentDownloadAndParseOperationBucket object) {
        object._operationFactory = this._operationFactory.get();
        object._purgeManager = this._purgeManager.get();
        object._sharedResourceUtils = this._sharedResourceUtils.get();
        // The superclass injection runs after this class's three fields are set.
        this.supertype.injectMembers(object);
    }
}
