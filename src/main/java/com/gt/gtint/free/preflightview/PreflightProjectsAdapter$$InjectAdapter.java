/*
 * Supplies a PreflightProjectsAdapter with its four services through Dagger's binding graph.
 * attach resolves each dependency to a Binding through the Linker. getDependencies reports those
 * bindings so the graph can link them. injectMembers then copies each binding's instance into the
 * adapter's package-visible fields, so attach must run before injectMembers.
 */
package com.gt.gtint.free.preflightview;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class which injects the necessary members of the preflight projects adapter.
 */
public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter>
        implements MembersInjector<PreflightProjectsAdapter> {


    private Binding<PreferencesService> _preferencesService;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;

    public PreflightProjectsAdapter$$InjectAdapter() 
    {
        // The null provide key means this binding only injects members into an adapter that
        // already exists and never constructs one; false marks it as not a singleton.
        super(null, "members/com.gt.gtint.free.preflightview.PreflightProjectsAdapter", false,
                PreflightProjectsAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, with the adapter class given as
        // the requiring type and this class's loader used for the lookup.
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding(
                "com.gt.gtint.free.utils.PreferencesService", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding(
                "com.gt.gtint.free.configuration.SettingsService", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding(
                "com.gt.gtint.free.utils.concurrent.ThreadUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding(
                "com.gt.gtint.free.utils.DeviceUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set and none into getBindings, because the
        // adapter receives them through fields rather than constructor arguments.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);
    }

    @Override
    public void injectMembers(PreflightProjectsAdapter object) {
        // Whether get() hands back a shared or a fresh instance is decided by each service's own
        // binding, not here.
        object._preferencesService = _preferencesService.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();
    }
}
