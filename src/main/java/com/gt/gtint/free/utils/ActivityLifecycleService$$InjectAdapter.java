/*
 * Dagger binding that supplies ActivityLifecycleService through its constructor. attach looks up
 * the MainApplication and SignalFactory bindings. getDependencies lists both as get-time
 * dependencies, since the service has no injected fields, and get passes their instances to the
 * constructor.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which provides {@code com.gt.gtint.free.utils.ActivityLifecycleService}
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {

    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        super("com.gt.gtint.free.utils.ActivityLifecycleService", "members/com.gt.gtint.free.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
    }

    @Override
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding("com.gt.gtint.free.MainApplication", ActivityLifecycleService.class, getClass().getClassLoader());
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", ActivityLifecycleService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These go into the get set because get needs them to call the constructor.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    @Override
    public ActivityLifecycleService get() {
        // Each construction registers another lifecycle listener with the application, so every
        // instance built here gets its own callbacks.
        final ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
        return result;
    }

}
