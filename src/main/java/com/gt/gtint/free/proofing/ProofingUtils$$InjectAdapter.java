/*
 * Supplies the single shared ProofingUtils to the object graph. It has no injected fields or
 * dependencies, so there is no attach or injectMembers step.
 */
package com.gt.gtint.free.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger generated adapter to inject dependencies into {@link ProofingUtils}.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements Provider<ProofingUtils> {

	public ProofingUtils$$InjectAdapter() {
		// The true flag marks this binding as a singleton, matching the @Singleton annotation on
		// ProofingUtils.
		super("com.gt.gtint.free.proofing.ProofingUtils",
				  "members/com.gt.gtint.free.proofing.ProofingUtils", true,
				  ProofingUtils.class);
	}

	@Override
	public ProofingUtils get() {
		final ProofingUtils result = new ProofingUtils();
		return result;
	}
}
