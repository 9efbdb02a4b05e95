/*
 * Binding that creates an Entitlement through its package-private constructor. Because it is not a
 * singleton, each get returns a new instance with no members injected.
 */
package com.gt.gtint.free.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class Entitlement$$InjectAdapter extends Binding<Entitlement> implements Provider<Entitlement> {

  public Entitlement$$InjectAdapter() {
    super("com.gt.gtint.free.entitlement.Entitlement", "members/com.gt.gtint.free.entitlement.Entitlement", false, Entitlement.class);
  }

  @Override
  public Entitlement get() {
    Entitlement result = new Entitlement();
    return result;
  }

}
