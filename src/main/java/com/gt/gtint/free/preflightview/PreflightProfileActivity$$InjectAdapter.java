/*
 * Dagger binding for PreflightProfileActivity that injects its _deviceUtils and _pinManager fields
 * and then the fields DpsActivity declares. The false in the super constructor marks it as not a
 * singleton, so each get call constructs a new activity. attach must run first, because get and
 * injectMembers read the bindings it sets.
 */
package com.gt.gtint.free.preflightview;

import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity>
    implements Provider<PreflightProfileActivity>, MembersInjector<PreflightProfileActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PinManager> _pinManager;
  private Binding<DpsActivity> supertype;

  public PreflightProfileActivity$$InjectAdapter() {
    super("com.gt.gtint.free.preflightview.PreflightProfileActivity", "members/com.gt.gtint.free.preflightview.PreflightProfileActivity", false, PreflightProfileActivity.class);
  }

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
    // Requested by its members/ key, this binding injects DpsActivity's fields into the same
    // object rather than providing a separate DpsActivity instance.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.gt.gtint.free.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override public PreflightProfileActivity get() {
    PreflightProfileActivity result = new PreflightProfileActivity();
    injectMembers(result);
    return result;
  }

  /**
   * The subclass's own fields are assigned first, then supertype.injectMembers fills the fields
   * inherited from DpsActivity.
   */
  @Override public void injectMembers(PreflightProfileActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._pinManager = _pinManager.get();
    supertype.injectMembers(object);
  }
}
