/*
 * Supplies StreamFactory instances to the Dagger object graph. The true flag marks the binding as
 * singleton-scoped, and get() calls the no-argument constructor because StreamFactory has no
 * injected fields.
 */
package com.gt.gtint.free.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * {@link dagger.internal.Binding} for {@link StreamFactory}
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory>
        implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    super("com.gt.gtint.free.utils.factories.StreamFactory", "members/com.gt.gtint.free.utils.factories.StreamFactory", true, StreamFactory.class);
  }


  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }

}
