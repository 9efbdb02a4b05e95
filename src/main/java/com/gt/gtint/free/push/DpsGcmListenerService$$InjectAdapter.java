package com.gt.gtint.free.push;

import com.google.android.gms.gcm.GcmListenerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of members/fields and a {@code Provider} of instances for a
 * {@link DpsGcmListenerService}, which is an entry-point for Dagger injection.
 */
public final class DpsGcmListenerService$$InjectAdapter extends Binding<DpsGcmListenerService> implements MembersInjector<DpsGcmListenerService>, Provider<DpsGcmListenerService> {
  /**
   * Resolved in attach; must not be used before the linker has attached this binding.
   */
  private Binding<PushService> _pushService;
  private Binding<GcmListenerService> gcmListenerServiceBinding;

  public DpsGcmListenerService$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so every get() builds a new
    // service.
    super("com.gt.gtint.free.push.DpsGcmListenerService", "members/com.gt.gtint.free.push.DpsGcmListenerService", false, DpsGcmListenerService.class);
  }

  /**
   * Statically initializes the Binder given the Linker. This allows Daggers
   * internal implementation details to remain outside of the Binder class and
   * allows Proguard to more throughly obfuscate Dagger's internals.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _pushService = (Binding<PushService>) linker.requestBinding("com.gt.gtint.free.push.PushService", DpsGcmListenerService.class, getClass().getClassLoader());
    // Requests the members binding of the superclass so inherited injected fields are filled too.
    gcmListenerServiceBinding = (Binding<GcmListenerService>) linker.requestBinding("members/com.google.android.gms.gcm.GcmListenerService", DpsGcmListenerService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Add the Binder's dependencies (using the Linker) in order to inform the linker that
   * these elements are required.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Both bindings go into injectMembers only, since construction takes no arguments.
    injectMembers.add(_pushService);
    injectMembers.add(gcmListenerServiceBinding);
  }

  /**
   * Create a Provider instance for this Binder.
   */
  @Override
  public DpsGcmListenerService get() {
    // The constructor already injects from the application graph; injectMembers then assigns the
    // fields again.
    DpsGcmListenerService result = new DpsGcmListenerService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of the Binder into the given object.
   */
  @Override
  public void injectMembers(DpsGcmListenerService object) {
    object._pushService = _pushService.get();
    // Superclass members are injected after this class's own field.
    gcmListenerServiceBinding.injectMembers(object);
  }
}
