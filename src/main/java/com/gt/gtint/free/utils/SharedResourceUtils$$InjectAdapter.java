package com.gt.gtint.free.utils;

import com.gt.gtint.free.configuration.SettingsService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider} implementation created by Dagger-Compiler based on the
 * {@code @Inject} entry points and shared by the related JIT bindings.
 * <p>
 * It also provides a dependency-less constructor, so it can be used with manually
 * created {@code Binding} mappings.
 *
 * @see com.gt.gtint.free.utils.SharedResourceUtils
 */
public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  private Binding<SettingsService> settingsService;

  public SharedResourceUtils$$InjectAdapter() {
    // The provide key, the members key and the singleton flag set to true must match the
    // @Singleton class it builds.
    super("com.gt.gtint.free.utils.SharedResourceUtils", "members/com.gt.gtint.free.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    // The binding is looked up by fully qualified key. Renaming SettingsService without
    // regenerating this class breaks linking.
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", SharedResourceUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // SettingsService is a constructor dependency, so it goes into getBindings rather than the
    // members set.
    getBindings.add(settingsService);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public SharedResourceUtils get() {
    // The instance is built only through the @Inject constructor, so the settings binding must be
    // attached first.
    SharedResourceUtils result = new SharedResourceUtils(settingsService.get());
    return result;
  }

}
