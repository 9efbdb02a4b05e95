/*
 * A Dagger binding that builds the singleton PinManager. attach looks up a binding for each of the
 * ten constructor dependencies by its key string. getDependencies reports those same ten bindings
 * to the graph so it can link and validate them. get asks each binding for an instance and passes
 * the instances to the PinManager constructor. attach must run before the other two methods,
 * because every binding field is null until then.
 */
package com.gt.gtint.free.collectionview.pinning;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ActivityLifecycleService;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.ExceptionUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinManager$$InjectAdapter extends Binding<PinManager> implements Provider<PinManager>
{
    /**
     * One binding per PinManager constructor parameter; each stays null until attach fills it in.
     */
    private Binding<OperationFactory> operationFactory;
    private Binding<BackgroundExecutor> executor;
    private Binding<SignalFactory> signalFactory;
    private Binding<NetworkUtils> networkUtils;
    private Binding<ActivityLifecycleService> activityLifecycleService;
    private Binding<DatabaseUtils> databaseUtils;
    private Binding<PreferencesService> preferenceService;
    private Binding<CollectionEvents> collectionEvents;
    private Binding<ExceptionUtils> exceptionUtils;
    private Binding<PinUtils> pinUtils;

    /**
     * Registers the provide key (the class name), the members-injection key (the class name with a
     * "members/" prefix), the singleton flag set to true so the graph keeps one instance, and
     * PinManager as the class that requires this binding.
     */
    public PinManager$$InjectAdapter()
    {
        super("com.gt.gtint.free.collectionview.pinning.PinManager", "members/com.gt.gtint.free.collectionview.pinning.PinManager", true, PinManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Each key is the fully qualified type name with no qualifier, so it matches the
        // unqualified binding for that type. The cast is unchecked because the linker returns a
        // wildcard-typed binding.
        operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", PinManager.class, getClass().getClassLoader());
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", PinManager.class, getClass().getClassLoader());
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", PinManager.class, getClass().getClassLoader());
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", PinManager.class, getClass().getClassLoader());
        activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.gt.gtint.free.utils.ActivityLifecycleService", PinManager.class, getClass().getClassLoader());
        databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", PinManager.class, getClass().getClassLoader());
        preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", PinManager.class, getClass().getClassLoader());
        collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", PinManager.class, getClass().getClassLoader());
        exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.gt.gtint.free.utils.ExceptionUtils", PinManager.class, getClass().getClassLoader());
        pinUtils = (Binding<PinUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinUtils", PinManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All ten bindings go to getBindings and none to injectMembersBindings, because PinManager
        // receives everything through its constructor and has no injected fields.
        getBindings.add(operationFactory);
        getBindings.add(executor);
        getBindings.add(signalFactory);
        getBindings.add(networkUtils);
        getBindings.add(activityLifecycleService);
        getBindings.add(databaseUtils);
        getBindings.add(preferenceService);
        getBindings.add(collectionEvents);
        getBindings.add(exceptionUtils);
        getBindings.add(pinUtils);
    }

    @Override
    public PinManager get()
    {
        // The argument order must match the PinManager constructor's parameter order exactly,
        // because nothing else maps instances to parameters; the field names play no part in the
        // mapping.
        PinManager result = new PinManager(operationFactory.get(), executor.get(), signalFactory.get(), networkUtils.get(), activityLifecycleService.get(), databaseUtils.get(), preferenceService.get(), collectionEvents.get(), exceptionUtils.get(), pinUtils.get());
        return result;
    }
}
