/*
 * Dagger 1 members-injection binding that fills the @Inject field of DpsContentElementFetcher.
 * attach resolves the DpsSafeKeyGenerator binding through the Linker. getDependencies reports it
 * as a members-injection dependency, and injectMembers writes the resolved instance into the
 * fetcher's field, so attach must run before injectMembers.
 */
package com.gt.gtint.free.glide;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link com.gt.gtint.free.glide.DpsContentElementFetcher}'s members.
 */
public final class DpsContentElementFetcher$$InjectAdapter extends Binding<DpsContentElementFetcher>
    implements MembersInjector<DpsContentElementFetcher>
{
    private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

    public DpsContentElementFetcher$$InjectAdapter()
    {
        // The null provide key and false singleton flag make this binding usable only for
        // injecting members, not for constructing the fetcher.
        super(null, "members/com.gt.gtint.free.glide.DpsContentElementFetcher", false, DpsContentElementFetcher.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.gt.gtint.free.glide.DpsSafeKeyGenerator", DpsContentElementFetcher.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_safeKeyGenerator);
    }

    @Override
    public void injectMembers(DpsContentElementFetcher object)
    {
        object._safeKeyGenerator = _safeKeyGenerator.get();
    }
}
