package com.gt.gtint.free.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<PersistenceUtils>} implementation which satisfies Dagger's infrastructure
 * requirements including:
 * <ul>
 * <li>Injecting the constructor
 * <li>Providing the injected type
 * </ul>
 * 
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {
  public PersistenceUtils$$InjectAdapter() {
    // Binds PersistenceUtils under its class name and its members key.
    super("com.gt.gtint.free.operation.PersistenceUtils", "members/com.gt.gtint.free.operation.PersistenceUtils", true, PersistenceUtils.class);
  }



  @Override
  public PersistenceUtils get() {
    // There are no fields to inject, so providing an instance only calls the constructor.
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }
}
