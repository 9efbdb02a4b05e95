package com.gt.gtint.free.collectionview.paywall;

import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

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
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
  /**
   * Each field resolves one injected member of the fragment, keyed by the fully qualified class
   * name of its type.
   */
  private Binding<ViewFactory> _viewFactory;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DatabaseUtils> _databaseUtils;

  public PaywallDialogFragment$$InjectAdapter() {
    // The first key is for providing instances and the second, prefixed with "members/", for
    // injecting fields into existing ones. The false marks the binding as not a singleton.
    super("com.gt.gtint.free.collectionview.paywall.PaywallDialogFragment", "members/com.gt.gtint.free.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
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
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.gt.gtint.free.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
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
    // All four are recorded as member-injection dependencies and none as constructor dependencies,
    // since the fragment uses its no-argument constructor.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PaywallDialogFragment get() {
    // The fragment is built with its no-argument constructor and then has its fields filled.
    PaywallDialogFragment result = new PaywallDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaywallDialogFragment object) {
    // Order does not matter: each assignment is independent and reads an already linked binding.
    object._viewFactory = _viewFactory.get();
    object._authenticationModel = _authenticationModel.get();
    object._entitlementService = _entitlementService.get();
    object._databaseUtils = _databaseUtils.get();
  }
}
