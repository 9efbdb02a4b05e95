/*
 * Dagger binding that provides the singleton BannerEvents and fills its three injected fields. The
 * linker calls attach to look up the AnalyticsTracker, CollectionEvents and ReferralMetrics
 * bindings by key, and getDependencies reports them as members-injection dependencies. get builds
 * an instance with the no-argument constructor and passes it to injectMembers, which copies each
 * binding's value into the package-private fields.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code BannerEvents}.
 */
public final class BannerEvents$$InjectAdapter
	extends Binding<BannerEvents>
	implements MembersInjector<BannerEvents>, Provider<BannerEvents>
{
	/**
	 * These fields stay null until attach runs, so get and injectMembers depend on the linker
	 * attaching this binding first.
	 */
	private Binding<CollectionEvents> _collectionEvents;
	private Binding<AnalyticsTracker> _tracker;
	private Binding<ReferralMetrics> _referralMetrics;

	/**
	 * An adapter for {@code BannerEvents}.
	 */
	public BannerEvents$$InjectAdapter()
	{
		// The first key lets the graph provide BannerEvents, the second lets it inject an existing
		// instance, and true marks the binding as a singleton.
		super("com.gt.gtint.free.analytics.BannerEvents",
				  "members/com.gt.gtint.free.analytics.BannerEvents",
				  true,
				  BannerEvents.class);
	}



	@Override
	public void attach(Linker linker)
	{
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.AnalyticsTracker",
				  BannerEvents.class,
				  getClass().getClassLoader());
		_collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.CollectionEvents",
				  BannerEvents.class,
				  getClass().getClassLoader());
		_referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding(
				  "com.gt.gtint.free.analytics.metrics.ReferralMetrics",
				  BannerEvents.class,
				  getClass().getClassLoader());
	}



	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_tracker);
		injectMembersBindings.add(_collectionEvents);
		injectMembersBindings.add(_referralMetrics);
	}



	@Override
	public BannerEvents get()
	{
		BannerEvents result = new BannerEvents();
		injectMembers(result);
		return result;
	}



	@Override
	public void injectMembers(BannerEvents object)
	{
		object._tracker = _tracker.get();
		object._collectionEvents = _collectionEvents.get();
		object._referralMetrics = _referralMetrics.get();
	}

}
