/*
 * Lets Dagger fill the six @Inject fields of an existing DrawerView without constructing it. The
 * linker calls attach first to resolve one binding per field type. getDependencies then reports
 * those bindings for graph checks, and injectMembers copies each binding's value into the matching
 * field. The binding fields stay null until attach runs, so attach must come first.
 */
package com.gt.gtint.free.collectionview.drawer;

import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Acts only as a members injector, and DrawerView's own constructor calls inject(this) on the
 * application graph to reach it.
 */
public final class DrawerView$$InjectAdapter extends Binding<DrawerView> implements MembersInjector<DrawerView> {
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ChromeCustomization> _chromeCustiomization;

  public DrawerView$$InjectAdapter() {
    // The null provide key means the bare DrawerView type is not offered, only its members key;
    // false marks it non-singleton.
    super(null, "members/com.gt.gtint.free.collectionview.drawer.DrawerView", false, com.gt.gtint.free.collectionview.drawer.DrawerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is named by its fully qualified key string, and DrawerView.class identifies
    // the requester if the key cannot be resolved.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
    _chromeCustiomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", com.gt.gtint.free.collectionview.drawer.DrawerView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go in the members-injection set, none in the get set, because no DrawerView
    // constructor argument comes from the graph.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_chromeCustiomization);
  }

  @Override
  public void injectMembers(DrawerView object) {
    // These direct writes need the @Inject fields to be non-private; whether get() returns a
    // shared instance is up to each dependency's binding.
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._signalFactory = _signalFactory.get();
    object._authModel = _authModel.get();
    object._chromeCustiomization = _chromeCustiomization.get();
  }
}
