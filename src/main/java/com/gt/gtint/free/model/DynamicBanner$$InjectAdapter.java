/*
 * A Dagger binding that constructs DynamicBanner objects and fills their injected instance
 * members. attach() resolves the parser binding and the members binding of the DynamicContent
 * superclass. get() calls the package-private constructor and then injectMembers, which sets the
 * parser before delegating superclass injection. The static PersistenceManager is not handled
 * here.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DynamicBanner$$InjectAdapter extends Binding<DynamicBanner> implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<DynamicContent> supertype;

  public DynamicBanner$$InjectAdapter() {
    super("com.gt.gtint.free.model.DynamicBanner", "members/com.gt.gtint.free.model.DynamicBanner", false, DynamicBanner.class);
  }

  @Override public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", DynamicBanner.class, getClass().getClassLoader());
    supertype = (Binding<DynamicContent>) linker.requestBinding("members/com.gt.gtint.free.model.DynamicContent", DynamicBanner.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Both bindings are reported only as members-injection dependencies, because construction takes
   * no arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  @Override public DynamicBanner get() {
    DynamicBanner result = new DynamicBanner();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DynamicBanner object) {
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }
}
