/*
 * Supplies DynamicBannerSharedResource instances to Dagger. The class adds no injected fields of
 * its own, so all member injection is delegated to the members binding of its superclass,
 * DynamicContentSharedResource. attach requests that binding, and getDependencies reports it so
 * the graph links it first. get creates an instance with the package-private constructor and then
 * injects it.
 */
package com.gt.gtint.free.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DynamicBannerSharedResource$$InjectAdapter extends Binding<DynamicBannerSharedResource>
                                                              implements MembersInjector<DynamicBannerSharedResource>,
                                                                         Provider<DynamicBannerSharedResource> {
    private Binding<DynamicContentSharedResource> supertype;

    public DynamicBannerSharedResource$$InjectAdapter() {
        super("com.gt.gtint.free.model.joins.DynamicBannerSharedResource",
              "members/com.gt.gtint.free.model.joins.DynamicBannerSharedResource",
              false,
              DynamicBannerSharedResource.class);
    }

    @Override
    public void attach(Linker linker) {
        // The "members/" key asks for the superclass's members injector rather than a provider of
        // new instances.
        supertype =
                (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.gt.gtint.free.model.joins.DynamicContentSharedResource",
                        DynamicBannerSharedResource.class,
                        getClass().getClassLoader(),
                        false,
                        true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public DynamicBannerSharedResource get() {
        DynamicBannerSharedResource result = new DynamicBannerSharedResource();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DynamicBannerSharedResource object) {
        // Fills the injected fields that the superclass declares on this object.
        supertype.injectMembers(object);
    }
}
