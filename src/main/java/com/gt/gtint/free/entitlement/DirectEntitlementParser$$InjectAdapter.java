/*
 * Dagger binding that builds a DirectEntitlementParser with its no-argument constructor and then
 * runs the BaseXmlParser members binding on it, so any fields injected into the superclass are
 * filled. attach must run before get or injectMembers, because supertype stays null until then.
 */
package com.gt.gtint.free.entitlement;

import com.gt.gtint.free.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {

  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with @Singleton on
    // DirectEntitlementParser.
    super("com.gt.gtint.free.entitlement.DirectEntitlementParser", "members/com.gt.gtint.free.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // Only the superclass members binding is requested, since DirectEntitlementParser declares no
    // injected fields of its own.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.gt.gtint.free.utils.BaseXmlParser", DirectEntitlementParser.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as a members dependency because it is used only through injectMembers.
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
