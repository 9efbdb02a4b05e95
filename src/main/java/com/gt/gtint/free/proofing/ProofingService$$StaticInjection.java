/*
 * Sets the static ProofingUtils field that every ProofingService instance shares. attach resolves
 * the binding by key and must run before inject.
 */
package com.gt.gtint.free.proofing;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Dagger generated adapter to inject static dependencies into {@link ProofingService}.
 */
public final class ProofingService$$StaticInjection extends StaticInjection {

	private Binding<ProofingUtils> _proofingUtils;

	@Override
	public void attach(final Linker linker) {
		_proofingUtils = (Binding<ProofingUtils>) linker.requestBinding(
				  "com.gt.gtint.free.proofing.ProofingUtils",
				  ProofingService.class, getClass().getClassLoader());
	}

	@Override
	public void inject() {
		// Must run before any service's onCreate, because onCreate calls through this static
		// field.
		ProofingService._proofingUtils = _proofingUtils.get();
	}
}
