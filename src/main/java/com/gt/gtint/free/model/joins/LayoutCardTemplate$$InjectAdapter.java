package com.gt.gtint.free.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<LayoutCardTemplate>} implementation which satisfies
 * Dagger's infrastructure requirements by providing new LayoutCardTemplate instances.
 **/
public final class LayoutCardTemplate$$InjectAdapter extends Binding<LayoutCardTemplate> implements Provider<LayoutCardTemplate> {

  /**
   * First key allows providing instances; false means a new instance on every request.
   */
  public LayoutCardTemplate$$InjectAdapter() {
    super("com.gt.gtint.free.model.joins.LayoutCardTemplate", "members/com.gt.gtint.free.model.joins.LayoutCardTemplate", false, LayoutCardTemplate.class);
  }

  /**
   * Returns a new instance of this class.
   */
  @Override
  public LayoutCardTemplate get() {
    // Uses the loading constructor, so the instance is marked persisted and nothing is injected
    // into it.
    LayoutCardTemplate result = new LayoutCardTemplate();
    return result;
  }
}
