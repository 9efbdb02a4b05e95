package com.gt.gtint.free.operation;

import com.gt.gtint.free.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SignOutOperation>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the binding's members directly with {@link #injectMembers}.
 * <li>Reporting on all injectable dependencies for construction and
 *     {@code injectMembers()}, via {@link #getDependencies}.
 * </ul>
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements Provider<SignOutOperation>, MembersInjector<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // Unlike the other operation adapters, this one has both a provide key and a members key. The
    // parameterless constructor lets Dagger build instances as well as inject them. NOT_SINGLETON
    // means each request makes a new operation.
    super("com.gt.gtint.free.operation.SignOutOperation", "members/com.gt.gtint.free.operation.SignOutOperation", NOT_SINGLETON, SignOutOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run
   * time according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    // Requests Operation's members binding so superclass fields are filled too. The false flag
    // allows Operation to have no @Inject fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.gt.gtint.free.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed to inject this binding's members to
   * the injectMembersBindings param.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  // getBindings stays empty because get() calls a constructor with no parameters.
	  injectMembersBindings.add(_authenticationProvider);
	  injectMembersBindings.add(supertype);
  }

  @Override public SignOutOperation get() {
    // The instance is constructed first and injected before it is returned. Callers therefore
    // never see a null _authenticationProvider.
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with Dagger's {@link javax.inject.Inject}
   * annotation.
   */
  @Override public void injectMembers(SignOutOperation object) {
	  object._authenticationProvider = _authenticationProvider.get();
	  supertype.injectMembers(object);
  }
}
