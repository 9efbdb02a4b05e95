/*
 * Dagger member injector for FilteredCollection. attach must run first, because both bindings
 * start null: it requests a binding for DatabaseUtils and the members binding of the Collection
 * supertype. getDependencies reports both bindings as member-injection dependencies. injectMembers
 * fills the _databaseUtils field, then lets the supertype binding inject the inherited members.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FilteredCollection$$InjectAdapter extends Binding<FilteredCollection> implements MembersInjector<FilteredCollection> {
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<Collection> supertype;

    public FilteredCollection$$InjectAdapter() {
        // The null provide key means this binding only injects members into an existing object and
        // never constructs one.
        super(null, "members/com.gt.gtint.free.model.FilteredCollection", false, FilteredCollection.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", FilteredCollection.class, getClass().getClassLoader());
        supertype = (Binding<Collection>) linker.requestBinding("members/com.gt.gtint.free.model.Collection", FilteredCollection.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FilteredCollection object) {
        object._databaseUtils = _databaseUtils.get();
        supertype.injectMembers(object);
    }
}
