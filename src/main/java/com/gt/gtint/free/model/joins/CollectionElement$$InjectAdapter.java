/*
 * Supplies CollectionElement instances to Dagger's object graph and fills their three injected
 * instance fields. During linking, attach runs first and asks the Linker for the signal factory,
 * background executor and entity factory bindings by their type keys. getDependencies then reports
 * those three as members-injection dependencies, so the graph links them before use. get builds an
 * element through the package-private no-argument constructor, which marks it as already
 * persisted, and then injects it. injectMembers on its own serves instances that were created
 * elsewhere.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement>
                                                    implements MembersInjector<CollectionElement>,
                                                               Provider<CollectionElement> {
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntityFactory> _entityFactory;

    public CollectionElement$$InjectAdapter() {
        // The first key is the provider key and the "members/" key is the members-injection key;
        // false marks the binding as not a singleton.
        super("com.gt.gtint.free.model.joins.CollectionElement",
              "members/com.gt.gtint.free.model.joins.CollectionElement",
              false,
              CollectionElement.class);
    }

    @Override
    public void attach(Linker linker) {
        _signalFactory =
                (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory",
                        CollectionElement.class,
                        getClass().getClassLoader());
        _executor =
                (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor",
                        CollectionElement.class,
                        getClass().getClassLoader());
        _entityFactory =
                (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory",
                        CollectionElement.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entityFactory);
    }

    @Override
    public CollectionElement get() {
        CollectionElement result = new CollectionElement();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CollectionElement object) {
        // Each get() goes through a binding that attach stored, so injectMembers needs attach to
        // have run first; before that these binding fields are still null.
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._entityFactory = _entityFactory.get();
    }
}
