/*
 * Fills the injected fields of DynamicContentUpdateAndDownloadOperationList for the Dagger
 * runtime's linker-based bindings. attach resolves bindings for ArticleViewUtils, for
 * OperationFactory and for the OperationList members, and getDependencies reports all three.
 * injectMembers sets the two fields and then delegates to the superclass binding, so attach has to
 * run first.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateAndDownloadOperationList$$InjectAdapter extends Binding<DynamicContentUpdateAndDownloadOperationList> implements MembersInjector<DynamicContentUpdateAndDownloadOperationList> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationList> supertype;

    public DynamicContentUpdateAndDownloadOperationList$$InjectAdapter() {
        // A null provide key means this binding only injects members into objects built elsewhere,
        // never constructs them.
        super(null, "members/com.gt.gtint.free.operation.download.DynamicContentUpdateAndDownloadOperationList", false, DynamicContentUpdateAndDownloadOperationList.class);
    }

    @Override
    public void attach(Linker linker) {
        this._articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        this._operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        // Using the "members/" key returns OperationList's members injector, which injectMembers
        // invokes last for inherited fields.
        this.supertype = (Binding<OperationList>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationList", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this._articleViewUtils);
        injectMembersBindings.add(this._operationFactory);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public void injectMembers(DynamicContentUpdateAndDownloadOperationList object) {
        object._articleViewUtils = this._articleViewUtils.get();
        object._operationFactory = this._operationFactory.get();
        this.supertype.injectMembers(object);
    }
}
