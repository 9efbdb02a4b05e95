/*
 * Gives Dagger a members-injection binding for AbstractEntityViewController. attach looks up the
 * AuthenticationModel and PreferencesService bindings by key through the linker, and
 * getDependencies reports both of them as members-injection dependencies. injectMembers then
 * writes their current instances into the controller's two package-visible @Inject fields. attach
 * must run before injectMembers, because both binding fields stay null until it does.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController> implements MembersInjector<AbstractEntityViewController> {
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<PreferencesService> _preferencesService;

  public AbstractEntityViewController$$InjectAdapter() {
    // The null first key means this binding offers no provider, only members injection, which
    // suits an abstract class that cannot be instantiated here.
    super(null, "members/com.gt.gtint.free.collectionview.controller.AbstractEntityViewController", false, AbstractEntityViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", AbstractEntityViewController.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", AbstractEntityViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public void injectMembers(AbstractEntityViewController object) {
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
  }
}
