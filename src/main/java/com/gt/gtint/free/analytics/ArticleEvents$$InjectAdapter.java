package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} registry of all injectable fields for
 * {@link com.gt.gtint.free.analytics.ArticleEvents}.
 * This registry indicates the parameter types injected during the respective
 * {@link dagger.ObjectGraph#create(Object...) ObjectGraph's #create} method.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SearchEvents> _searchEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching @Singleton on ArticleEvents.
    super("com.gt.gtint.free.analytics.ArticleEvents", "members/com.gt.gtint.free.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.  This method is only called once
   * all bindings have been created for the current module.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Requesting the tracker, collection and search event bindings makes them dependencies that
    // the linker must resolve before this binding.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.gt.gtint.free.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.gt.gtint.free.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The set reported here must match the bindings read in injectMembers so the graph can check
    // cycles and completeness.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleEvents get() {
    // Constructed with no arguments, then fields are injected, so fields are only usable after
    // injection.
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }
}
