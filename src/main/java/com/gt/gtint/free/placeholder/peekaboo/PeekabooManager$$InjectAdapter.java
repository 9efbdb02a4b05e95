/*
 * Dagger binding that builds PeekabooManager. attach looks up the Context and PreferencesService
 * bindings by their key strings and must run before get, since both fields stay null until then.
 * getDependencies reports those two bindings, and get passes their values to the constructor.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import android.content.Context;

import com.gt.gtint.free.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager> implements Provider<PeekabooManager> {
    private Binding<Context> context;
    private Binding<PreferencesService> preferencesService;

    public PeekabooManager$$InjectAdapter() {
        // Arguments are the provide key, the members-injection key, the singleton flag set to
        // true, and the class that requires the binding.
        super("com.gt.gtint.free.placeholder.peekaboo.PeekabooManager", "members/com.gt.gtint.free.placeholder.peekaboo.PeekabooManager", true, PeekabooManager.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", PeekabooManager.class, getClass().getClassLoader());
        preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", PeekabooManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
        getBindings.add(preferencesService);
    }

    @Override
    public PeekabooManager get() {
        // Each call constructs a new manager from the current dependency values; any reuse depends
        // on the singleton flag given to the superclass.
        PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
        return result;
    }
}
