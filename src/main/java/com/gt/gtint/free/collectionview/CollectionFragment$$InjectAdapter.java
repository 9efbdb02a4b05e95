/*
 * Dagger binding for CollectionFragment that supplies its four injected fields. The linker first
 * calls attach to look up a binding for each field's type by key, getDependencies then reports
 * them as members-injection dependencies, and get or injectMembers afterwards copies each
 * binding's value straight into the fragment's fields. Because the fragment is built with its
 * no-argument constructor, every dependency arrives by field injection.
 */
package com.gt.gtint.free.collectionview;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.controller.CollectionViewUtils;
import com.gt.gtint.free.collectionview.controller.ViewControllerFactory;
import com.gt.gtint.free.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code class com.gt.gtint.free.collectionview.CollectionFragment}.
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment>
  implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  /**
   * Each field holds the binding for one injected fragment field; all four stay null until attach
   * runs, so get and injectMembers must come after it.
   */
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ChromeCustomization> _chromeCustomization;

  public CollectionFragment$$InjectAdapter() {
    // The two keys are the provide key and the members key for CollectionFragment; false marks the
    // binding as not a singleton, so each get() builds a new fragment.
    super("com.gt.gtint.free.collectionview.CollectionFragment",
      "members/com.gt.gtint.free.collectionview.CollectionFragment",
      false,
      CollectionFragment.class);
  }

  /**
   * Requests the bindings for the injected fields from the linker.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the binding by the type's fully qualified name, records
    // CollectionFragment as the requester, and uses this adapter's class loader.
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding(
      "com.gt.gtint.free.collectionview.controller.ViewControllerFactory", CollectionFragment.class,
      getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>)linker.requestBinding(
      "com.gt.gtint.free.collectionview.controller.CollectionViewUtils", CollectionFragment.class,
      getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding(
      "com.gt.gtint.free.signal.SignalFactory", CollectionFragment.class,
      getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding(
      "com.gt.gtint.free.chrome.ChromeCustomization", CollectionFragment.class,
      getClass().getClassLoader());
  }

  /**
   * Adds the bindings of the injected fields to the members-injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because the constructor takes no injected arguments.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_chromeCustomization);
  }

  /**
   * Returns a fully-injected instance of {@link CollectionFragment CollectionFragment}.
   */
  @Override
  public CollectionFragment get() {
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Writes the fields directly, so the fragment's injected fields must not be private; each
   * binding's get() supplies the value at the moment of injection.
   */
  @Override
  public void injectMembers(CollectionFragment object) {
    object._controllerFactory = _controllerFactory.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
