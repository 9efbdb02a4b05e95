/*
 * Dagger members-injection adapter for DpsActivity: attach looks up the PurchasingService binding
 * through the Linker, getDependencies reports it as a members dependency, and injectMembers copies
 * that binding's instance into the activity's field. attach must run before injectMembers, or the
 * binding field is still null.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of @{link com.gt.gtint.free.utils.DpsActivity}
 */
public final class DpsActivity$$InjectAdapter extends Binding<DpsActivity> implements MembersInjector<DpsActivity> {

	private Binding<PurchasingService> _purchasingService;

	public DpsActivity$$InjectAdapter() {
		// A null provide key makes this a members-only binding, and false marks it as not a
		// singleton.
		super(null, "members/com.gt.gtint.free.utils.DpsActivity", false, DpsActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		_purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.gt.gtint.free.purchasing.PurchasingService",
				DpsActivity.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_purchasingService);

	}

	@Override
	public void injectMembers(final DpsActivity object) {
		object._purchasingService = _purchasingService.get();
	}
}
