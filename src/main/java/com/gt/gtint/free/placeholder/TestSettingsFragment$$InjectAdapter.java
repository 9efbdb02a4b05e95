/*
 * Dagger binding that creates TestSettingsFragment objects and injects their _preferencesService
 * and _memoryManager fields. It uses bindings that the linker resolves in attach, so get and
 * injectMembers work only after attach has run.
 */
package com.gt.gtint.free.placeholder;

import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injections for fields "_preferencesService" and "_memoryManager" in class "com.gt.gtint.free.placeholder.TestSettingsFragment".
 * Injections of this type will inject the fields as defined in the target class.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment> implements Provider<TestSettingsFragment>, MembersInjector<TestSettingsFragment> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<MemoryManager> _memoryManager;

  public TestSettingsFragment$$InjectAdapter() {
    super("com.gt.gtint.free.placeholder.TestSettingsFragment", "members/com.gt.gtint.free.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
  }
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and the fragment class is passed as the class
    // requiring each dependency.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.gt.gtint.free.content.MemoryManager", TestSettingsFragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies; construction needs none, so getBindings stays
    // untouched.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_memoryManager);
  }
  @Override
  public TestSettingsFragment get() {
    TestSettingsFragment result = new TestSettingsFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TestSettingsFragment object) {
    // Each dependency's own get is called on every injection, so whether fragments share an
    // instance depends on how that dependency is bound, not on this adapter.
    object._preferencesService = _preferencesService.get();
    object._memoryManager = _memoryManager.get();
  }
}
