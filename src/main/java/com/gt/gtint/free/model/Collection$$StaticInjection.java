/*
 * Fills Collection's static PersistenceManager: attach resolves the binding by its key, and inject
 * then writes its value into the static field, so inject needs attach to have run first.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Collection$$StaticInjection extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
				"com.gt.gtint.free.persistence.PersistenceManager", Collection.class, getClass().getClassLoader());
	}

	@Override
	public void inject() {
		Collection._persistenceManager = _persistenceManager.get();
	}
}
