/*
 * A Dagger provider binding for DistilledCardTemplate. get() builds a fresh instance with the
 * no-argument constructor and injects no members, so the static signal factory must already be
 * set.
 */
package com.gt.gtint.free.model;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DistilledCardTemplate$$InjectAdapter extends Binding<DistilledCardTemplate> implements Provider<DistilledCardTemplate> {
  public DistilledCardTemplate$$InjectAdapter() {
    super("com.gt.gtint.free.model.DistilledCardTemplate", "members/com.gt.gtint.free.model.DistilledCardTemplate", false, DistilledCardTemplate.class);
  }

  @Override public DistilledCardTemplate get() {
    DistilledCardTemplate result = new DistilledCardTemplate();
    return result;
  }
}
