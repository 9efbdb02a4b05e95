package com.gt.gtint.free.push;

import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of members/fields and a {@code Provider} of instances for a
 * {@link PushService}, which is an entry-point for Dagger injection.
 */
public final class PushService$$InjectAdapter extends Binding<PushService> implements MembersInjector<PushService>, Provider<PushService> {
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<HttpUtils> _httpUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;

  public PushService$$InjectAdapter() {
    // The true argument marks this binding as a singleton, matching @Singleton on PushService.
    super("com.gt.gtint.free.push.PushService", "members/com.gt.gtint.free.push.PushService", true, PushService.class);
  }

  /**
   * Statically initializes the Binder given the Linker. This allows Daggers
   * internal implementation details to remain outside of the Binder class and
   * allows Proguard to more throughly obfuscate Dagger's internals.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified class name; renaming a class needs these
    // strings changed too.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", PushService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsTracker", PushService.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", PushService.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", PushService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", PushService.class, getClass().getClassLoader());
  }

  /**
   * Add the Binder's dependencies (using the Linker) in order to inform the linker that
   * these elements are required.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // All dependencies are field injected, so they go into injectMembers rather than get.
    injectMembers.add(_settingsService);
    injectMembers.add(_analyticsTracker);
    injectMembers.add(_preferencesService);
    injectMembers.add(_networkUtils);
    injectMembers.add(_httpUtils);
  }

  /**
   * Create a Provider instance for this Binder.
   */
  @Override
  public PushService get() {
    // The constructor already injects through the application graph and registers listeners; these
    // assignments then overwrite the same fields.
    PushService result = new PushService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of the Binder into the given object.
   */
  @Override
  public void injectMembers(PushService object) {
    // Field assignments need package access, so this adapter must stay in the same package as
    // PushService.
    object._settingsService = _settingsService.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._httpUtils = _httpUtils.get();
  }
}
