package com.gt.gtint.free.collectionview.pinning;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding represents a single mapping for a key.
 *
 * <p>An injectable is any class that has {@literal @}Inject annotations on
 * members fields and/or methods. This should be used only for
 * injectable classes that have a no-arguments constructor.
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
  /**
   * Each field resolves one injected member of the fragment, keyed by the fully qualified class
   * name of its type.
   */
  private Binding<PinManager> _pinManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<DatabaseUtils> _databaseUtils;

  public PinCollectionDialogFragment$$InjectAdapter() {
    // The first key is for providing instances and the second, prefixed with "members/", for
    // injecting fields. The false marks the binding as not a singleton.
    super("com.gt.gtint.free.collectionview.pinning.PinCollectionDialogFragment", "members/com.gt.gtint.free.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Every dependency is requested with the fragment as the requiring class, so linking errors
    // name it. Each key must match the class name of the field type.
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependency information.
   *
   * @param getBindings
   *     the bindings to inject into the {@code key}.
   * @param injectMembersBindings
   *     the members injector for the {@code key}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member-injection dependencies and none are constructor dependencies, since the
    // fragment uses its no-argument constructor.
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PinCollectionDialogFragment get() {
    // The fragment is built with its no-argument constructor and then has its fields filled.
    PinCollectionDialogFragment result = new PinCollectionDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PinCollectionDialogFragment object) {
    // Each assignment is independent and reads a binding that attach has already linked.
    object._pinManager = _pinManager.get();
    object._executor = _executor.get();
    object._collectionEvents = _collectionEvents.get();
    object._databaseUtils = _databaseUtils.get();
  }
}
