package com.gt.gtint.free.push;

import com.gt.gtint.free.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of members/fields and a {@code Provider} of instances for a
 * {@link RegistrationIntentService}, which is an entry-point for Dagger injection.
 */
public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService> implements MembersInjector<RegistrationIntentService>, Provider<RegistrationIntentService> {
  /**
   * PushService is a singleton, so every service instance receives the same object.
   */
  private Binding<PushService> _pushService;
  private Binding<SettingsService> _settingsService;

  public RegistrationIntentService$$InjectAdapter() {
    // The false argument means each get() builds a new, non-shared service instance.
    super("com.gt.gtint.free.push.RegistrationIntentService", "members/com.gt.gtint.free.push.RegistrationIntentService", false, RegistrationIntentService.class);
  }

  /**
   * Statically initializes the Binder given the Linker. This allows Daggers
   * internal implementation details to remain outside of the Binder class and
   * allows Proguard to more throughly obfuscate Dagger's internals.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", RegistrationIntentService.class, getClass().getClassLoader());
    // Requested by class name; this must match the key used by PushService's own adapter.
    _pushService = (Binding<PushService>) linker.requestBinding("com.gt.gtint.free.push.PushService", RegistrationIntentService.class, getClass().getClassLoader());
  }

  /**
   * Add the Binder's dependencies (using the Linker) in order to inform the linker that
   * these elements are required.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Both are added as member injections because the constructor takes no arguments.
    injectMembers.add(_settingsService);
    injectMembers.add(_pushService);
  }

  /**
   * Create a Provider instance for this Binder.
   */
  @Override
  public RegistrationIntentService get() {
    // The constructor injects through the application graph, then injectMembers assigns the same
    // fields again.
    RegistrationIntentService result = new RegistrationIntentService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of the Binder into the given object.
   */
  @Override
  public void injectMembers(RegistrationIntentService object) {
    // The settings service is assigned first, then the push service.
    object._settingsService = _settingsService.get();
    object._pushService = _pushService.get();
  }
}
