/*
 * Tells Dagger how to build a MasterAccount and fill its injected BackgroundExecutor field. attach
 * looks up the executor binding through the linker, and getDependencies reports it as a
 * members-injection dependency. get builds an instance with the no-argument constructor and then
 * calls injectMembers. attach must run before get or injectMembers, because _executor is null
 * until then.
 */
package com.gt.gtint.free.model.preflight;

import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}-annotated constructors, fields and methods.
 */
public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    super("com.gt.gtint.free.model.preflight.MasterAccount", "members/com.gt.gtint.free.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  @Override
  public MasterAccount get() {
    MasterAccount result = new MasterAccount();
    // Fields are filled after construction, so the constructor itself cannot use _executor.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }

}
