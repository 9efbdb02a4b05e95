/*
 * Performs Dagger member injection for EntityUpdateCheckOperation. attach resolves a binding for
 * each injected field by its fully qualified class name, plus a members binding for Operation.
 * getDependencies reports them all as member dependencies, and injectMembers copies the resolved
 * instances into the operation's fields before delegating to the Operation binding. attach has to
 * run first, since every binding field is null until then. The collection update and visibility
 * adapters reach this class through their own members/...EntityUpdateCheckOperation supertype key.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dependency injection adapter for entity update check operation
 */
public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation> implements MembersInjector<EntityUpdateCheckOperation> {
    /**
     * Binding Constructor
     */
    public EntityUpdateCheckOperation$$InjectAdapter() {
        // A null provide key and a members/ key make this binding inject fields into an existing
        // instance rather than construct one.
        super(null, "members/com.gt.gtint.free.operation.update.EntityUpdateCheckOperation", false,
                EntityUpdateCheckOperation.class);
    }

    /**
     * Attached dependencies for entity update check operation
     */
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
    /**
     * Injects whatever Operation itself declares, so the subclass fields and the base fields are
     * filled in one chain.
     */
    private Binding<Operation> supertype;

    /**
     * Attaches dependencies for entity update check operation
     * @param linker  Linker to attach with
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils",
                EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService",
                EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory",
                EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.gt.gtint.free.operation.VersionedEntityMimeTypes",
                EntityUpdateCheckOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation",
                EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the dependencies for entity update check operation
     * @param getBindings Dependency set
     * @param injectMembersBindings Member Dependency set
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Everything goes into injectMembersBindings and getBindings stays untouched, because no
        // constructor injection is involved.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_versionedMimeTypes);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects member dependencies for entity update check operation
     * @param object Operation to inject with
     */
    @Override
    public void injectMembers(EntityUpdateCheckOperation object)
    {
        // The fields are written directly, which is why the target fields are package-private and
        // this adapter sits in the same package.
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._versionedMimeTypes = _versionedMimeTypes.get();
        // This class's fields are filled first, then the Operation fields through the chained
        // binding.
        supertype.injectMembers(object);
    }
}
