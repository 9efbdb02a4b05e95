/*
 * Lets the dependency graph fill the ThreadUtils field of an existing JupiterHtmlContract. attach
 * must resolve the ThreadUtils binding before injectMembers reads it, and getDependencies reports
 * that binding so the graph can check it.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract> implements MembersInjector<JupiterHtmlContract> {
	
	private Binding<ThreadUtils> _threadUtils;

	public JupiterHtmlContract$$InjectAdapter() {
		// A null provide key means this binding only injects members and never creates a
		// JupiterHtmlContract.
		super(null, "members/com.gt.gtint.free.webview.JupiterHtmlContract", false, JupiterHtmlContract.class);
	}
	
	/*
	 * (non-Javadoc)
	 * @see dagger.internal.Binding#attach(dagger.internal.Linker)
	 */
	@Override
    @SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The contract class is named as the requester so a missing binding is reported against
		// it.
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils",
				JupiterHtmlContract.class, getClass().getClassLoader());
	}
	
	/*
	 * (non-Javadoc)
	 * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
	 */
	@Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// ThreadUtils feeds a field, not a constructor argument, so it goes in the members set.
		injectMembersBindings.add(_threadUtils);
	}

	/*
	 * (non-Javadoc)
	 * @see dagger.MembersInjector#injectMembers(java.lang.Object)
	 */
	@Override
    public void injectMembers(JupiterHtmlContract object) {
		object._threadUtils = _threadUtils.get();
	}

}
