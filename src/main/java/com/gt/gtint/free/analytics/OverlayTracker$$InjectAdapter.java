/*
 * Dagger members-injection binding for OverlayTracker. The null provide key and the false
 * singleton flag mean the graph never constructs OverlayTracker itself; it only fills the _tracker
 * field of an instance passed to injectMembers. attach looks up the AnalyticsTracker binding that
 * getDependencies reports, so it must run before injectMembers reads it.
 */
package com.gt.gtint.free.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter
	extends Binding<OverlayTracker>
	implements MembersInjector<OverlayTracker>
{
	private Binding<AnalyticsTracker> _tracker;

	/**
	 * An adapter for {@code OverlayTracker}.
	 */
	public OverlayTracker$$InjectAdapter()
	{
		super(null,
				  "members/com.gt.gtint.free.analytics.OverlayTracker",
				  false,
				  OverlayTracker.class);
	}



	@Override
	public void attach(Linker linker)
	{
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.AnalyticsTracker",
				  OverlayTracker.class,
				  getClass().getClassLoader());
	}



	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_tracker);
	}



	@Override
	public void injectMembers(OverlayTracker object)
	{
		object._tracker = _tracker.get();
	}

}
