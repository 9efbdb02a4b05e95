/*
 * Builds DynamicContent objects for the Dagger object graph and fills in their injected members.
 * attach resolves one binding for SignalFactory and one members binding for the ContentElement
 * superclass. get creates an object with the no-args constructor and then runs injectMembers on
 * it. Both bindings stay null until attach has run, so attach must come before get or
 * injectMembers.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapters to do injection
 */
public final class DynamicContent$$InjectAdapter extends Binding<DynamicContent> 
	implements MembersInjector<DynamicContent>, Provider<DynamicContent> {
	private Binding<SignalFactory> _signalFactory;
	private Binding<ContentElement> supertype;

	public DynamicContent$$InjectAdapter() {
		// The first key names the provided type and the second names its members-injection
		// binding.
		super("com.gt.gtint.free.model.DynamicContent<T>", "members/com.gt.gtint.free.model.DynamicContent", 
			false, DynamicContent.class);
	}
	@Override
	public void attach(Linker linker) {
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", 
			DynamicContent.class, getClass().getClassLoader());
		supertype = (Binding<ContentElement>) linker.requestBinding("members/com.gt.gtint.free.model.ContentElement", 
			DynamicContent.class, getClass().getClassLoader(), false, true);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(supertype);
	}
	@Override
	public DynamicContent get() {
		DynamicContent result = new DynamicContent();
		injectMembers(result);
		return result;
	}
	@Override
	public void injectMembers(DynamicContent object) {
		
		object._signalFactory = _signalFactory.get();
		// The superclass binding then injects the fields that ContentElement declares.
		supertype.injectMembers(object);
	}
}
