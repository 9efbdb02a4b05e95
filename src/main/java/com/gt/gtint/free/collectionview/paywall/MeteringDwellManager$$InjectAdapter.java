/*
 * Supplies Dagger's field injection for MeteringDwellManager, whose constructor asks the
 * application graph to inject it. The linker first calls attach, which looks up one binding per
 * injected field by the fully qualified type name. getDependencies then reports those bindings so
 * the graph can link them. injectMembers copies each binding's value into the matching
 * package-private field. attach must run before injectMembers; until then every binding field is
 * null and injection would fail.
 */
package com.gt.gtint.free.collectionview.paywall;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** Dagger injection bindings for {@link com.gt.gtint.free.collectionview.paywall.MeteringDwellManager}. */
public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ArticleEvents> _articleEvents;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  public MeteringDwellManager$$InjectAdapter() {
    // Passing null as the provide key means this binding only injects members into an existing
    // instance and cannot create one. The string is its members key, false marks it as not a
    // singleton, and the class is the type that requires it.
    super(null, "members/com.gt.gtint.free.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name.
    // MeteringDwellManager.class is recorded as the requester, and this adapter's class loader is
    // used to resolve the type.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>)linker.requestBinding("com.gt.gtint.free.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", MeteringDwellManager.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.gt.gtint.free.utils.FontUtils", MeteringDwellManager.class, getClass().getClassLoader());
  }

  /**
   * All eight dependencies are injected into fields, so only the members-injection set is filled.
   * The provision set stays empty because this binding has no constructor to call.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  /**
   * Each get() returns whatever the linked binding yields, either a shared or a fresh instance.
   * The assignments run in the same order as the fields are declared.
   */
  @Override public void injectMembers(MeteringDwellManager object) {
    object._executor = _executor.get();
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._articleEvents = _articleEvents.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
