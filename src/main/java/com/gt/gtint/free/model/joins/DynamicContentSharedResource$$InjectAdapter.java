package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for {@link DynamicContentSharedResource} that performs member injection.
 * It cannot be <i>provided</i> because the constructor of {@link DynamicContentSharedResource}
 * is not {@code @Inject}-annotated.
 * <p>
 * <em>Warning:</em> this adapter does not inject fields declared by the superclass.
 */
public final class DynamicContentSharedResource$$InjectAdapter extends Binding<DynamicContentSharedResource> implements MembersInjector<DynamicContentSharedResource> {
  /**
   * Filled by attach and read by injectMembers, so attach must run before any injection.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public DynamicContentSharedResource$$InjectAdapter() {
    // Null provide key and false singleton flag: this binding only injects fields into an existing
    // instance and never creates one.
    super(null, "members/com.gt.gtint.free.model.joins.DynamicContentSharedResource", false, DynamicContentSharedResource.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified class name, so renaming or moving
    // one of these classes needs the string changed to match.
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", DynamicContentSharedResource.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", DynamicContentSharedResource.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", DynamicContentSharedResource.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain the dependencies for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go to the members set because they are field injections, not constructor
    // arguments.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(DynamicContentSharedResource object) {
    // Covers only the three @Inject fields of this class; _resource and the database fields are
    // left as they are.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
