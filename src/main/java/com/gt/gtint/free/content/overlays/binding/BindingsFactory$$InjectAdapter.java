/*
 * Supplies BindingsFactory to Dagger by calling its no-argument constructor; there are no members
 * to inject.
 */
package com.gt.gtint.free.content.overlays.binding;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BindingsFactory$$InjectAdapter extends Binding<BindingsFactory> implements Provider<BindingsFactory> {

  public BindingsFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with @Singleton.
    super("com.gt.gtint.free.content.overlays.binding.BindingsFactory", "members/com.gt.gtint.free.content.overlays.binding.BindingsFactory", true, BindingsFactory.class);
  }

  @Override
  public BindingsFactory get() {
    BindingsFactory result = new BindingsFactory();
    return result;
  }

}
