/*
 * Supplies ProofingService instances to the object graph and fills in their injected fields.
 * attach must run first, to look up the BackgroundExecutor and DeviceUtils bindings by key.
 * getDependencies then reports those bindings so the graph can link and check them. After that,
 * get and injectMembers copy the bindings' values into the service's package-private fields.
 */
package com.gt.gtint.free.proofing;

import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger generated adapter to inject dependencies into {@link ProofingService}.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService> implements
			MembersInjector<ProofingService>,
			Provider<ProofingService> {

	private Binding<BackgroundExecutor> _executor;
	private Binding<DeviceUtils> _deviceUtils;

	public ProofingService$$InjectAdapter() {
		// The false flag marks this binding as not a singleton, so each get call builds a new
		// service.
		super("com.gt.gtint.free.proofing.ProofingService",
				  "members/com.gt.gtint.free.proofing.ProofingService", false,
				  ProofingService.class);
	}

	@Override
	public void attach(final Linker linker) {
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				  "com.gt.gtint.free.utils.concurrent.BackgroundExecutor",
				  ProofingService.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
				  "com.gt.gtint.free.utils.DeviceUtils",
				  ProofingService.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings,
								final Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_deviceUtils);
	}

	@Override
	public ProofingService get() {
		final ProofingService result = new ProofingService();
		// The new object comes from the no-argument constructor and then gets the same fields
		// injectMembers gives any existing instance.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final ProofingService object) {
		// Needs attach to have run first, because before that both binding fields are null.
		object._executor = _executor.get();
		object._deviceUtils = _deviceUtils.get();
	}
}
