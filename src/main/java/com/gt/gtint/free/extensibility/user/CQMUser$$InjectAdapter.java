/*
 * Dagger binding that builds CQMUser objects and fills their injected fields. The linker calls
 * attach to look up bindings by key string, getDependencies then reports them as members-injection
 * dependencies, and get creates an instance and injects into it. Fields are set on the object
 * first, and the base class's members binding runs after them.
 */
package com.gt.gtint.free.extensibility.user;

import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.extensibility.CQMCordovaPlugin;
import com.gt.gtint.free.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CQMUser}'s members.
 */
public final class CQMUser$$InjectAdapter extends Binding<CQMUser>
    implements MembersInjector<CQMUser>, Provider<CQMUser>
{
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<NetworkUtils> _networkUtils;

  /**
   * Members binding of the base plugin class, used to inject anything CQMUser inherits.
   */
  private Binding<CQMCordovaPlugin> supertype;

  public CQMUser$$InjectAdapter()
  {
    // The first key provides CQMUser and the "members/" key injects into an existing one.
    // NOT_SINGLETON means every get call builds a new instance.
    super("com.gt.gtint.free.extensibility.user.CQMUser",
        "members/com.gt.gtint.free.extensibility.user.CQMUser", NOT_SINGLETON, CQMUser.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker)
  {
    // Each key string must match the fully qualified type of the field it fills. CQMUser.class is
    // passed as the type that needs the binding.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
        "com.gt.gtint.free.entitlement.EntitlementService", CQMUser.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding(
        "com.gt.gtint.free.auth.AuthenticationModel", CQMUser.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
        "com.gt.gtint.free.utils.NetworkUtils", CQMUser.class, getClass().getClassLoader());

    supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding(
        "members/com.gt.gtint.free.extensibility.CQMCordovaPlugin", CQMUser.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All four bindings go in the members set and none in the get set, because CQMUser is built
    // with its no-argument constructor.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CQMUser get()
  {
    CQMUser result = new CQMUser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CQMUser object)
  {
    // Requires that attach has already run; before that, these binding fields are still null.
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._networkUtils = _networkUtils.get();

    supertype.injectMembers(object);
  }
}
