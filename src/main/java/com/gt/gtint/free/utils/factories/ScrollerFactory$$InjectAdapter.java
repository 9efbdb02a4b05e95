/*
 * Supplies ScrollerFactory instances to the Dagger object graph. It registers the class under its
 * provide key and members key, and get() builds one with the no-argument constructor because the
 * class has no injected fields.
 */
package com.gt.gtint.free.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * {@link dagger.internal.Binding} for {@link ScrollerFactory}
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory>
        implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    // The true flag marks the binding as singleton-scoped, matching the @Singleton annotation on
    // ScrollerFactory.
    super("com.gt.gtint.free.utils.factories.ScrollerFactory", "members/com.gt.gtint.free.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }


  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }

}
