/*
 * Lets Dagger fill the injected fields of a PinCollectionDynamicBannersOperationList through its
 * runtime binding API. attach asks the Linker for bindings of the two field types and for the
 * members binding of OperationList. getDependencies reports all three as members-injection
 * dependencies. injectMembers reads each field's binding and then passes the object to the
 * superclass binding. attach must run before injectMembers, because the binding fields stay null
 * until it does.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@link com.gt.gtint.free.operation.pinning.PinCollectionDynamicBannersOperationList}.
 */
public final class PinCollectionDynamicBannersOperationList$$InjectAdapter extends Binding<PinCollectionDynamicBannersOperationList>
		implements MembersInjector<PinCollectionDynamicBannersOperationList> {
	private Binding<OperationFactory> _operationFactory;
	private Binding<SharedResourceUtils> _sharedResourceUtils;
	private Binding<OperationList> supertype;

	public PinCollectionDynamicBannersOperationList$$InjectAdapter() {
		// The null provide key and the "members/" key make this a members-only binding that never
		// builds instances; false marks it as not a singleton.
		super(null, "members/com.gt.gtint.free.operation.pinning.PinCollectionDynamicBannersOperationList", false,
				PinCollectionDynamicBannersOperationList.class);
	}

	@Override
	public void attach(Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory",
				PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
		_sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils",
				PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
		// The extra flags let the OperationList members binding resolve even when that class
		// declares no injectable members of its own.
		supertype = (Binding<OperationList>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationList",
				PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_sharedResourceUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(PinCollectionDynamicBannersOperationList object) {
		object._operationFactory = _operationFactory.get();
		object._sharedResourceUtils = _sharedResourceUtils.get();
		// Runs last, so OperationList's own injected members are filled after this subclass's two
		// fields.
		supertype.injectMembers(object);
	}
}
