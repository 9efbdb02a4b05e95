package com.gt.gtint.free.operation;

import com.gt.gtint.free.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SignInOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the binding's members directly with {@link #injectMembers}.
 * <li>Reporting on all injectable dependencies for construction and
 *     {@code injectMembers()}, via {@link #getDependencies}.
 * </ul>
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    // The provide key is null because the constructor takes a username and password, so Dagger
    // cannot construct this class. Only member injection is offered.
    super(null, "members/com.gt.gtint.free.operation.SignInOperation", NOT_SINGLETON, SignInOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    // Pulls in Operation's injected fields as well. The false flag allows Operation to have none.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * No constructor dependencies, so only injectMembersBindings is filled.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  injectMembersBindings.add(_authenticationProvider);
	  injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(SignInOperation object) {
	  // This class's own field is set before the superclass members.
	  object._authenticationProvider = _authenticationProvider.get();
	  supertype.injectMembers(object);
  }
}
