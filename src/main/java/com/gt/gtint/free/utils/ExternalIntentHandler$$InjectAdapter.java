/*
 * Dagger adapter that creates ExternalIntentHandler and field-injects its AnalyticsTracker: attach
 * resolves the tracker binding, getDependencies lists it as a members dependency, and get
 * constructs the handler and then calls injectMembers to set _tracker.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of @{link com.gt.gtint.free.utils.ExternalIntentHandler}
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements
		MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {

	private Binding<com.gt.gtint.free.analytics.AnalyticsTracker> _tracker;

	public ExternalIntentHandler$$InjectAdapter() {
		// true marks the binding as a singleton, matching the @Singleton annotation on
		// ExternalIntentHandler.
		super("com.gt.gtint.free.utils.ExternalIntentHandler", "members/com.gt.gtint.free.utils.ExternalIntentHandler", true,
				ExternalIntentHandler.class);
	}

	@Override
	public void attach(Linker linker) {
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsTracker",
				ExternalIntentHandler.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_tracker);

	}

	@Override
	public ExternalIntentHandler get() {
		ExternalIntentHandler result = new ExternalIntentHandler();
		// The ExternalIntentHandler constructor already injects itself from the application graph;
		// this call then sets _tracker again from this adapter's binding.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final ExternalIntentHandler object) {
		object._tracker = _tracker.get();
	}
}
