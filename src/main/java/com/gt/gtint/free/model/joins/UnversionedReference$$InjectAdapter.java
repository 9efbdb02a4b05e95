/*
 * Supplies UnversionedReference instances to the Dagger object graph and fills in their
 * SignalFactory, BackgroundExecutor and OperationFactory fields. attach must run first, because it
 * asks the linker for the three bindings that get and injectMembers read from. get builds an
 * instance with the no-argument constructor and then injects its members. getDependencies reports
 * the three bindings only as member-injection dependencies, because construction itself takes no
 * arguments.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnversionedReference$$InjectAdapter extends Binding<UnversionedReference> implements MembersInjector<UnversionedReference>, Provider<UnversionedReference> {
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<OperationFactory> _operationFactory;

    public UnversionedReference$$InjectAdapter() {
        // The first key carries the type parameter and is used when the reference is provided; the
        // second key is used for member injection alone. The false flag means the binding is not a
        // singleton.
        super("com.gt.gtint.free.model.joins.UnversionedReference<T>", "members/com.gt.gtint.free.model.joins.UnversionedReference", false, UnversionedReference.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each requestBinding names UnversionedReference as the requester, so a missing binding
        // can be traced back to this class.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", UnversionedReference.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", UnversionedReference.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", UnversionedReference.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_operationFactory);
    }

    @Override
    public UnversionedReference get() {
        UnversionedReference result = new UnversionedReference();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UnversionedReference object) {
        // Fields are assigned directly, which works because they are package-private and this
        // adapter lives in the same package.
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._operationFactory = _operationFactory.get();
    }

}
