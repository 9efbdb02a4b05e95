/*
 * Supplies LocalSettingsReader instances to Dagger's object graph: the Linker calls attach to
 * resolve the Context binding, getDependencies reports that binding, and get builds a reader from
 * the resolved Context.
 */
package com.gt.gtint.free.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader>
{
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() { super("com.gt.gtint.free.configuration.LocalSettingsReader", "members/com.gt.gtint.free.configuration.LocalSettingsReader", true, LocalSettingsReader.class); }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public LocalSettingsReader get() {
    // Calling get before attach fails, since context stays null until the linker sets it.
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }
}
