package com.gt.gtint.free.chrome;

import com.gt.gtint.free.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides ChromeCustomization instances and injects their members.
 */
public final class ChromeCustomization$$InjectAdapter extends Binding<ChromeCustomization>
        implements MembersInjector<ChromeCustomization>, Provider<ChromeCustomization> {
  private Binding<FontUtils> _fontUtils;
  private Binding<ChromeParser> _chromeParser;

  public ChromeCustomization$$InjectAdapter() {
    // Arguments are the provider key, the members-injection key, singleton true matching
    // @Singleton, and the class used to report errors.
    super("com.gt.gtint.free.chrome.ChromeCustomization", "members/com.gt.gtint.free.chrome.ChromeCustomization", true, ChromeCustomization.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully-qualified class names and must match how the module binds FontUtils and
    // ChromeParser.
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.gt.gtint.free.utils.FontUtils", ChromeCustomization.class, getClass().getClassLoader());
    _chromeParser = (Binding<ChromeParser>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeParser", ChromeCustomization.class, getClass().getClassLoader());
  }

  /**
   * Reports the bindings needed for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so none are listed as constructor dependencies.
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeParser);
  }

  /**
   * Returns a fully-injected instance of this injectable.
   */
  @Override
  public ChromeCustomization get() {
    // The no-arg constructor leaves fields null until injectMembers runs.
    ChromeCustomization result = new ChromeCustomization();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given instance.
   */
  @Override
  public void injectMembers(ChromeCustomization object) {
    object._fontUtils = _fontUtils.get();
    object._chromeParser = _chromeParser.get();
  }
}
