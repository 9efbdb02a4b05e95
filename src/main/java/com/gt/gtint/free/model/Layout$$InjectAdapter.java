/*
 * Binds Layout for Dagger. attach looks up bindings by key for the parser, the entity factory and
 * the signal factory, plus a members binding for Entity. getDependencies reports all four as
 * members-injection dependencies. get builds a Layout with the no-argument constructor and then
 * injects it. attach must run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Layout$$InjectAdapter extends Binding<Layout> implements Provider<Layout>, MembersInjector<Layout> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<SignalFactory> _signalFactory;
    private Binding<Entity> supertype;

    public Layout$$InjectAdapter() {
        super("com.gt.gtint.free.model.Layout", "members/com.gt.gtint.free.model.Layout", false, Layout.class);
    }

    @Override 
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", Layout.class, getClass().getClassLoader());
        // mustHaveInjections is false, so Entity is accepted even if it declares no injectable
        // members.
        supertype = (Binding<Entity>) linker.requestBinding("members/com.gt.gtint.free.model.Entity", Layout.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
    }

    @Override 
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(supertype);
    }

    @Override 
    public Layout get() {
        // Each get call returns a new Layout; nothing is cached here.
        Layout result = new Layout();
        injectMembers(result);
        return result;
    }

    @Override 
    public void injectMembers(Layout object) {
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        object._signalFactory = _signalFactory.get();
        // The three Layout fields are set before Entity's members are injected.
        supertype.injectMembers(object);
    }

}
