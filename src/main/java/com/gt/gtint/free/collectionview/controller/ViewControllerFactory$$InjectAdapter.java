/*
 * Supplies ViewControllerFactory instances to the dependency-injection graph and fills their
 * injected fields. The linker first calls attach, which looks up one binding per dependency by its
 * fully qualified type key. getDependencies then reports those twenty bindings as member-injection
 * dependencies so the linker can resolve them. Once linking is done, get builds a factory with its
 * no-argument constructor and hands it to injectMembers, which copies each binding's value into
 * the matching field. The binding fields are state that attach sets and every later call reads, so
 * attach must run before get or injectMembers.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.BannerEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Plays three roles at once: the Binding that the linker manages, the Provider that creates
 * instances, and the MembersInjector that fills an existing instance.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory>
    implements
        MembersInjector<ViewControllerFactory>,
        Provider<ViewControllerFactory> {
  /**
   * Each field holds the binding for one dependency of ViewControllerFactory. All of them stay
   * null until attach runs, and each is later read by both getDependencies and injectMembers.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ArticleEvents> _articleEvents;
  private Binding<BannerEvents> _bannerEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<PreferencesService> _preferencesService;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SearchEvents> _searchEvents;
  private Binding<PinManager> _pinManager;
  private Binding<FontUtils> _fontUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key lets the class be requested as a provided instance. The second key, with the
    // members/ prefix, covers field injection only. The true flag marks the binding as a
    // singleton, matching the @Singleton annotation on the class, so the graph keeps one shared
    // factory.
    super("com.gt.gtint.free.collectionview.controller.ViewControllerFactory", "members/com.gt.gtint.free.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * requestBinding returns an untyped binding, so each result is cast unchecked to the field's
   * type. A key that names a different type than its field would only fail later, when
   * injectMembers assigns the value.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names with no qualifier, so each must match a binding the
    // graph holds for exactly that type. ViewControllerFactory.class is recorded as the requester,
    // and this adapter's class loader is used to load the dependency's own adapter.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.gt.gtint.free.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.gt.gtint.free.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.gt.gtint.free.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.gt.gtint.free.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.gt.gtint.free.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.gt.gtint.free.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.gt.gtint.free.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
  }

  /**
   * All twenty bindings go into injectMembersBindings and none into getBindings.
   * ViewControllerFactory takes nothing through its constructor and receives every dependency
   * through fields. A binding left out here would be hidden from the graph's dependency checks.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_bannerEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  /**
   * Each call to this method builds a new factory. Keeping one shared instance rests on the
   * singleton flag given to the superclass constructor, not on this method.
   */
  @Override
  public ViewControllerFactory get() {
    // The constructor does nothing, so every field of the result is null until injectMembers
    // returns.
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns every field in one pass from its binding's get. Whether a field receives a shared
   * object or a fresh one depends on how that dependency is bound, not on this method. Calling it
   * before attach would dereference null binding fields.
   */
  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = _signalFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
    object._viewFactory = _viewFactory.get();
    object._networkUtils = _networkUtils.get();
    object._collectionEvents = _collectionEvents.get();
    object._articleEvents = _articleEvents.get();
    object._bannerEvents = _bannerEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._searchEvents = _searchEvents.get();
    object._pinManager = _pinManager.get();
    object._fontUtils = _fontUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
