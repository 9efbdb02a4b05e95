/*
 * Dagger binding that builds ContentFactory and fills its two injected fields. attach asks the
 * Linker for the RendererFactory and SignalFactory bindings, and getDependencies reports them. get
 * creates the instance and then injects it. attach must run before get or injectMembers, because
 * both read the two binding fields it sets.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ContentFactory}'s constructor, fields and methods.
 *
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<SignalFactory> _signalFactory;

  public ContentFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching ContentFactory's @Singleton, so
    // Dagger reuses one instance.
    super("com.gt.gtint.free.content.ContentFactory", "members/com.gt.gtint.free.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.gt.gtint.free.content.RendererFactory", ContentFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", ContentFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, not constructor arguments, so they go in the members
    // set and getBindings stays empty.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    object._rendererFactory = _rendererFactory.get();
    object._signalFactory = _signalFactory.get();
  }

}
