/*
 * Lets Dagger fill the injected fields of a BrowseView and then those of its superclass. attach
 * asks the Linker for one binding per field plus a members binding for DpsRecyclerView.
 * getDependencies reports all five of them to the graph. injectMembers reads a value from each
 * binding, so attach must have run first or the binding fields are still null.
 */
package com.gt.gtint.free.browseview.view;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.collectionview.view.DpsRecyclerView;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BrowseView$$InjectAdapter extends Binding<BrowseView>
	implements MembersInjector<BrowseView>
{
	private Binding<BackgroundExecutor> _executor;
	private Binding<CollectionEvents> _collectionEvents;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<MemoryManager> _memoryManager;
	private Binding<DpsRecyclerView> supertype;

	public BrowseView$$InjectAdapter()
	{
		// A null provide key with a "members/" key makes this a members-only binding: it can
		// inject an existing BrowseView but cannot construct one. The false argument marks it as
		// not a singleton.
		super(null, "members/com.gt.gtint.free.browseview.view.BrowseView", false, BrowseView.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
			"com.gt.gtint.free.utils.concurrent.BackgroundExecutor", BrowseView.class,
			getClass().getClassLoader());
		_collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
			"com.gt.gtint.free.analytics.CollectionEvents", BrowseView.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
			"com.gt.gtint.free.utils.DeviceUtils", BrowseView.class, getClass().getClassLoader());
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding(
			"com.gt.gtint.free.content.MemoryManager", BrowseView.class, getClass().getClassLoader());
		// The superclass is requested by its "members/" key, so its own injected fields are filled
		// through a separate binding. The two extra flags loosen the checks that apply to a plain
		// field request.
		supertype = (Binding<DpsRecyclerView>) linker.requestBinding(
			"members/com.gt.gtint.free.collectionview.view.DpsRecyclerView", BrowseView.class,
			getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All five bindings are listed as members-injection dependencies and none as get
		// dependencies, because BrowseView is never built through a constructor binding.
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_collectionEvents);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(BrowseView object)
	{
		object._executor = _executor.get();
		object._collectionEvents = _collectionEvents.get();
		object._deviceUtils = _deviceUtils.get();
		object._memoryManager = _memoryManager.get();
		// The superclass binding runs last, after the four fields declared on BrowseView are set.
		supertype.injectMembers(object);
	}
}
