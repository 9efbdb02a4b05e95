/*
 * Dagger binding that provides the singleton SearchEvents and fills its AnalyticsTracker and
 * ReferralMetrics fields. attach looks up both bindings by key and must run before get or
 * injectMembers, and getDependencies reports them as members-injection dependencies. get
 * constructs the instance and fills its fields through injectMembers.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SearchEvents}.
 */
public final class SearchEvents$$InjectAdapter
	extends Binding<SearchEvents>
	implements MembersInjector<SearchEvents>, Provider<SearchEvents>
{
	private Binding<AnalyticsTracker> _tracker;
	private Binding<ReferralMetrics> _referralMetrics;

	/**
	 * An adapter for {@code SearchEvents}.
	 */
	public SearchEvents$$InjectAdapter()
	{
		// Both a provide key and a members key are given, and true marks the binding as a
		// singleton.
		super("com.gt.gtint.free.analytics.SearchEvents",
				  "members/com.gt.gtint.free.analytics.SearchEvents",
				  true,
				  SearchEvents.class);
	}



	@Override
	public void attach(Linker linker)
	{
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.AnalyticsTracker",
				  SearchEvents.class,
				  getClass().getClassLoader());
		_referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.metrics.ReferralMetrics",
				  SearchEvents.class,
				  getClass().getClassLoader());
	}



	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_tracker);
		injectMembersBindings.add(_referralMetrics);
	}



	@Override
	public SearchEvents get()
	{
		SearchEvents result = new SearchEvents();
		injectMembers(result);
		return result;
	}



	@Override
	public void injectMembers(SearchEvents object)
	{
		object._tracker = _tracker.get();
		object._referralMetrics = _referralMetrics.get();
	}

}
