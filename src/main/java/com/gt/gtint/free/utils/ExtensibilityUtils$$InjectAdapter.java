/*
 * Dagger adapter that both constructs and field-injects ExtensibilityUtils: attach resolves
 * PreferencesService, getDependencies lists it as a members dependency, and get creates the object
 * with the no-arg constructor and then fills _preferencesService through injectMembers.
 */
package com.gt.gtint.free.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of @{link com.gt.gtint.free.utils.ExtensibilityUtils}
 */
public final class ExtensibilityUtils$$InjectAdapter extends Binding<ExtensibilityUtils> implements MembersInjector<ExtensibilityUtils>,
		Provider<ExtensibilityUtils> {

    private Binding<PreferencesService> _preferencesService;

    public ExtensibilityUtils$$InjectAdapter() {
        super("com.gt.gtint.free.utils.ExtensibilityUtils", "members/com.gt.gtint.free.utils.ExtensibilityUtils", true,
                ExtensibilityUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService",
                ExtensibilityUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reported as a members binding because ExtensibilityUtils receives it through a field,
        // not through its constructor.
        injectMembersBindings.add(_preferencesService);

    }

    @Override
    public ExtensibilityUtils get() {
        ExtensibilityUtils result = new ExtensibilityUtils();
        // Injection must follow construction; returning the object before this call would leave
        // _preferencesService null, and isExtensibilityEnabled would throw a NullPointerException.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final ExtensibilityUtils object) {
        object._preferencesService = _preferencesService.get();
    }
}
