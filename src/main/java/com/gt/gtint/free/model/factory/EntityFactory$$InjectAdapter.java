/*
 * Dagger binding adapter that builds the EntityFactory singleton and fills its three injected
 * fields. The linker first calls attach to resolve a binding for each field, then getDependencies
 * to learn what those bindings are. After that, get() or injectMembers copies the values into an
 * instance.
 */
package com.gt.gtint.free.model.factory;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EntityFactory$$InjectAdapter extends Binding<EntityFactory> implements MembersInjector<EntityFactory>, Provider<EntityFactory>{
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<SettingsService> _settingsService;
    private Binding<HttpUtils> _httpUtils;

    public EntityFactory$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, a singleton flag set to
        // true (matching @Singleton on EntityFactory) and the class that needs the binding.
        super("com.gt.gtint.free.model.factory.EntityFactory", "members/com.gt.gtint.free.model.factory.EntityFactory", true, EntityFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        // Get bindings for all the injected fields in EntityFactory
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", EntityFactory.class, getClass().getClassLoader());
        // The keys are fully qualified type names with no qualifier, so each field gets the
        // graph's plain binding for that type.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", EntityFactory.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", EntityFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Copy all the linked bindings into injectMembersBindings
        injectMembersBindings.add(_applicationGraph);
        // The bindings go into injectMembersBindings, not getBindings, because they feed field
        // injection rather than constructor parameters.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
    }

    @Override
    public EntityFactory get() {
        // return a new EntityFactory, performing injections on it and returning that instance
    	EntityFactory result = new EntityFactory();
        // The no-argument constructor leaves the fields null, so the instance is not usable until
        // this call fills them.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EntityFactory object) {
        // copy all the injections to the instance we were passed
        object._applicationGraph =  _applicationGraph.get();
        // This reads bindings that only attach sets, so calling it before linking fails on a null
        // binding.
        object._settingsService =  _settingsService.get();
        object._httpUtils =  _httpUtils.get();
    }
}
