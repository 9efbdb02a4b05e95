/*
 * Binding that both constructs and injects ConfigurationParser. get creates an instance with the
 * no-argument constructor and passes it to injectMembers, which hands the object to the
 * BaseXmlParser members binding that attach resolves. attach must run before get or injectMembers,
 * because supertype is null until then.
 */
package com.gt.gtint.free.configuration;

import com.gt.gtint.free.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser>
  implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigurationParser$$InjectAdapter() {
    // The provider key lets this binding serve requests for ConfigurationParser, and true marks it
    // a singleton, matching the class's @Singleton annotation.
    super("com.gt.gtint.free.configuration.ConfigurationParser", "members/com.gt.gtint.free.configuration.ConfigurationParser", true, ConfigurationParser.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.gt.gtint.free.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationParser get() {
    ConfigurationParser result = new ConfigurationParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationParser object) {
    supertype.injectMembers(object);
  }
}
