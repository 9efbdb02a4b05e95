/*
 * Dagger binding that creates AlertUtils and injects its five fields. attach looks up the
 * PreferencesService, NetworkUtils, ThreadUtils, ChromeCustomization and FontUtils bindings by
 * key. getDependencies reports all five as members-injection dependencies. get builds the object
 * with its no-argument constructor and then calls injectMembers to assign each field from its
 * binding.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which injects members into {@code com.gt.gtint.free.utils.AlertUtils}
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils>
{
    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    public AlertUtils$$InjectAdapter()
    {
        // The singleton flag is true, which matches the @Singleton annotation on AlertUtils.
        super("com.gt.gtint.free.utils.AlertUtils", "members/com.gt.gtint.free.utils.AlertUtils", true, AlertUtils.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each key is the class's full name. The cast relies on the linker returning a binding for
        // that type.
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", AlertUtils.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", AlertUtils.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", AlertUtils.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", AlertUtils.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.gt.gtint.free.utils.FontUtils", AlertUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // These are members bindings, not get bindings, because the constructor takes no arguments
        // and every dependency arrives through field assignment.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    @Override
    public AlertUtils get()
    {
        // Field injection happens after construction, so the constructor of AlertUtils cannot use
        // any of these fields.
        AlertUtils result = new AlertUtils();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AlertUtils object)
    {
        // Each get call asks the binding for an instance; attach must already have filled these
        // binding fields.
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
