/*
 * Dagger binding that fills the injected SignalFactory field of AbstractContentViewModel. attach
 * looks up the SignalFactory binding through the linker. getDependencies reports that binding as a
 * members-injection dependency. injectMembers then copies its instance into the object, so attach
 * must run before injectMembers.
 */
package com.gt.gtint.free.collectionview.model;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AbstractContentViewModel>} implementation which satisfies
 * Dagger's requirements for injecting AbstractContentViewModel
 *
 */
public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel>
    implements MembersInjector<AbstractContentViewModel>
{
    private Binding<SignalFactory> _signalFactory;
    public AbstractContentViewModel$$InjectAdapter()
    {
        // With no provide key this binding only injects members, and false marks it as not a
        // singleton.
        super(null, "members/com.gt.gtint.free.collectionview.model.AbstractContentViewModel",
                false,
                AbstractContentViewModel.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // The binding is requested by its fully qualified type key.
        _signalFactory = (Binding<SignalFactory>)
                linker.requestBinding("com.gt.gtint.free.signal.SignalFactory",
                        AbstractContentViewModel.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_signalFactory);
    }

    @Override
    public void injectMembers(AbstractContentViewModel object)
    {
        // Throws a NullPointerException if attach has not set the binding yet.
        object._signalFactory = _signalFactory.get();
    }
}
