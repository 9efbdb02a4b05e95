/*
 * Dagger 1 binding that creates Publication objects and fills in their injected fields. attach
 * must run before anything else, because it asks the linker for the parser, the entity factory and
 * the Entity members binding. getDependencies reports all three as member-injection dependencies.
 * get calls the package-private no-argument constructor and then injectMembers, so objects built
 * this way have their fields set before they are returned.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Allows dependency injection for {@link com.gt.gtint.free.model.Publication}
 */
public final class Publication$$InjectAdapter extends Binding<Publication> implements MembersInjector<Publication>, Provider<Publication> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<Entity> supertype;
    public Publication$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, so each call to get returns a
        // new Publication.
        super("com.gt.gtint.free.model.Publication", "members/com.gt.gtint.free.model.Publication", false, Publication.class);
    }
    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
        // Requested with mustHaveInjections false and library true, so Entity need not declare
        // injectable fields of its own.
        supertype = (Binding<Entity>) linker.requestBinding("members/com.gt.gtint.free.model.Entity", Publication.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Publication get() {
        Publication result = new Publication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Publication object) {
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        // The fields declared on Entity are filled last, through the supertype's members binding.
        supertype.injectMembers(object);
    }
}
