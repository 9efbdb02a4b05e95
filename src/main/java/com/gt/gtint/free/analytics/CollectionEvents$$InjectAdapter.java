/*
 * Dagger binding that provides the singleton CollectionEvents and fills its AnalyticsTracker,
 * ReferralMetrics and SearchEvents fields. attach looks up the three bindings by key, and
 * getDependencies reports them as members-injection dependencies. get constructs an instance and
 * passes it to injectMembers, which copies each binding's value into the fields.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code CollectionEvents}.
 */
public final class CollectionEvents$$InjectAdapter
	extends Binding<CollectionEvents>
	implements MembersInjector<CollectionEvents>, Provider<CollectionEvents>
{
	/**
	 * These fields are null until attach runs, so get and injectMembers need the linker to attach
	 * this binding first.
	 */
	private Binding<AnalyticsTracker> _tracker;
	private Binding<ReferralMetrics> _referralMetrics;
	private Binding<SearchEvents> _searchEvents;

	/**
	 * An adapter for {@code CollectionEvents}.
	 */
	public CollectionEvents$$InjectAdapter()
	{
		// Both a provide key and a members key are given, so the graph can construct
		// CollectionEvents as well as inject an existing instance; true marks it as a singleton.
		super("com.gt.gtint.free.analytics.CollectionEvents",
				  "members/com.gt.gtint.free.analytics.CollectionEvents",
				  true,
				  CollectionEvents.class);
	}



	@Override
	public void attach(Linker linker)
	{
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.AnalyticsTracker",
				  CollectionEvents.class,
				  getClass().getClassLoader());
		_referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.metrics.ReferralMetrics",
				  CollectionEvents.class,
				  getClass().getClassLoader());
		_searchEvents = (Binding<SearchEvents>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.SearchEvents",
				  CollectionEvents.class,
				  getClass().getClassLoader());
	}



	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_tracker);
		injectMembersBindings.add(_referralMetrics);
		injectMembersBindings.add(_searchEvents);
	}



	@Override
	public CollectionEvents get()
	{
		CollectionEvents result = new CollectionEvents();
		injectMembers(result);
		return result;
	}



	@Override
	public void injectMembers(CollectionEvents object)
	{
		object._tracker = _tracker.get();
		object._referralMetrics = _referralMetrics.get();
		object._searchEvents = _searchEvents.get();
	}

}
