/*
 * Dagger constructor-injection adapter for ExceptionUtils: attach resolves the NetworkUtils and
 * FileUtils bindings, getDependencies declares both, and get builds a new ExceptionUtils from
 * their current instances. attach has to run before get.
 */
package com.gt.gtint.free.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for constructor of @{link com.gt.gtint.free.utils.ExceptionUtils}
 */
public final class ExceptionUtils$$InjectAdapter extends Binding<ExceptionUtils> implements Provider<ExceptionUtils> {

    private Binding<NetworkUtils> networkUtils;
    private Binding<FileUtils> fileUtils;

    public ExceptionUtils$$InjectAdapter() {
        // Both a provide key and a members key are given, and true marks the binding as a
        // singleton, matching the @Singleton annotation on ExceptionUtils.
        super("com.gt.gtint.free.utils.ExceptionUtils", "members/com.gt.gtint.free.utils.ExceptionUtils", true,
                ExceptionUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", ExceptionUtils.class,
                getClass().getClassLoader());
        fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", ExceptionUtils.class, getClass()
                .getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Added to getBindings rather than injectMembersBindings because they are constructor
        // arguments, not injected fields.
        getBindings.add(networkUtils);
        getBindings.add(fileUtils);
    }

    @Override
    public ExceptionUtils get() {
        ExceptionUtils result = new ExceptionUtils(networkUtils.get(), fileUtils.get());
        return result;
    }
}
