/*
 * Lets Dagger fill the four injected fields of a PinCollectionOperationList through its runtime
 * binding API. attach asks the Linker for a binding of each field type and for OperationList's
 * members binding. getDependencies reports those five bindings as members-injection dependencies.
 * injectMembers copies each binding's value into the matching package-visible field and then
 * delegates to the superclass binding. attach has to run first, since every binding field is null
 * until then.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@link com.gt.gtint.free.operation.pinning.PinCollectionOperationList}.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements
		MembersInjector<PinCollectionOperationList> {
	private Binding<DatabaseUtils> _databaseUtils;
	private Binding<OperationFactory> _operationFactory;
	private Binding<PinManager> _pinManager;
	private Binding<PinUtils> _pinUtils;
	private Binding<OperationList> supertype;

	public PinCollectionOperationList$$InjectAdapter() {
		// With no provide key and a "members/" key, this binding only injects an existing object
		// and is not a singleton.
		super(null, "members/com.gt.gtint.free.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
	}

	@Override
	public void attach(Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory",
				PinCollectionOperationList.class, getClass().getClassLoader());
		_pinUtils = (Binding<PinUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinUtils",
				PinCollectionOperationList.class, getClass().getClassLoader());
		_pinManager = (Binding<PinManager>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager",
				PinCollectionOperationList.class, getClass().getClassLoader());
		_databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils",
				PinCollectionOperationList.class, getClass().getClassLoader());
		// Passing false for the must-have-injections flag lets this resolve even when
		// OperationList has no injectable members.
		supertype = (Binding<OperationList>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationList",
				PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_pinUtils);
		injectMembersBindings.add(_pinManager);
		injectMembersBindings.add(_databaseUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(PinCollectionOperationList object) {
		object._operationFactory = _operationFactory.get();
		object._pinUtils = _pinUtils.get();
		object._pinManager = _pinManager.get();
		object._databaseUtils = _databaseUtils.get();
		// Called after the subclass fields are set, so OperationList's injected members are filled
		// as well.
		supertype.injectMembers(object);
	}
}
