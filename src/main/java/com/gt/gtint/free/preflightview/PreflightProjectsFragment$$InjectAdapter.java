/*
 * Lets Dagger both create and fill a PreflightProjectsFragment. get() calls the no-argument
 * constructor and then injectMembers, which copies in the thread utilities and the preflight model
 * from bindings resolved in attach. attach therefore has to run before get or injectMembers, since
 * both read the binding fields.
 */
package com.gt.gtint.free.preflightview;

import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class which provides the PreflightProjectsFragment class and injects its members.
 */
public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment>
        implements MembersInjector<PreflightProjectsFragment>, Provider<PreflightProjectsFragment> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<PreflightModel> _preflightModel;

    public PreflightProjectsFragment$$InjectAdapter() {
        // Unlike the adapter's binding, this one also has a provide key, so the graph can supply
        // new fragments as well as fill existing ones; false means each get() builds a new
        // fragment.
        super("com.gt.gtint.free.preflightview.PreflightProjectsFragment",
              "members/com.gt.gtint.free.preflightview.PreflightProjectsFragment",
              false, PreflightProjectsFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.gt.gtint.free.utils.concurrent.ThreadUtils",
                PreflightProjectsFragment.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding(
                "com.gt.gtint.free.preflightview.PreflightModel",
                PreflightProjectsFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go only into the members set, because the constructor takes no arguments.
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_preflightModel);
    }

    @Override
    public PreflightProjectsFragment get() {
        // Members are injected right after construction, so the returned fragment already has both
        // fields set.
        PreflightProjectsFragment result = new PreflightProjectsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightProjectsFragment object) {
        object._threadUtils = _threadUtils.get();
        object._preflightModel = _preflightModel.get();
    }
}
