/*
 * Builds Collection objects and fills their injected fields from Dagger's binding graph. attach
 * looks up one binding per injected dependency by its key string, plus a members-only binding for
 * the ContentElement superclass. getDependencies reports all of these to the linker. get creates
 * an object with the no-arg constructor and hands it to injectMembers, which assigns the six
 * fields and then lets the superclass binding fill the inherited ones. Every binding field stays
 * null until attach has run, so get and injectMembers need attach first.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Collection$$InjectAdapter extends Binding<Collection>
		implements MembersInjector<Collection>, Provider<Collection> {
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<EntityFactory> _entityFactory;
	private Binding<FileUtils> _fileUtils;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SignalFactory> _signalFactory;
	private Binding<EntitlementService> _entitlementService;
	private Binding<ContentElement> supertype;

	/**
	 * The first key provides whole Collection objects and the second, prefixed "members/", only
	 * injects fields; false marks the binding as not a singleton, so each get builds a new object.
	 */
	public Collection$$InjectAdapter() {
		super("com.gt.gtint.free.model.Collection", "members/com.gt.gtint.free.model.Collection", false,
				Collection.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding(
				"com.gt.gtint.free.utils.EntityDeliveryServiceParser", Collection.class, getClass().getClassLoader());
		_entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory",
				Collection.class, getClass().getClassLoader());
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", Collection.class,
				getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils",
				Collection.class, getClass().getClassLoader());
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory",
				Collection.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding(
				"com.gt.gtint.free.entitlement.EntitlementService", Collection.class, getClass().getClassLoader());
		// The "members/" key asks for ContentElement's field injector rather than a provider, so
		// the fields declared in the superclass can be filled on this same Collection object.
		supertype = (Binding<ContentElement>) linker.requestBinding("members/com.gt.gtint.free.model.ContentElement",
				Collection.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Every binding goes into the member-injection set and none into getBindings, because get
	 * builds the object with the no-arg constructor and passes no arguments to it.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entityParser);
		injectMembersBindings.add(_entityFactory);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public Collection get() {
		Collection result = new Collection();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(Collection object) {
		object._entityParser = _entityParser.get();
		object._entityFactory = _entityFactory.get();
		object._fileUtils = _fileUtils.get();
		object._deviceUtils = _deviceUtils.get();
		object._signalFactory = _signalFactory.get();
		object._entitlementService = _entitlementService.get();
		// The superclass binding runs last and fills the fields ContentElement declares on this
		// object.
		supertype.injectMembers(object);
	}
}
