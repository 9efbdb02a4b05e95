/*
 * Injects dependencies into an already constructed PdfAssetView. attach resolves a
 * PreferencesService binding and the members binding of AssetView, and getDependencies reports
 * both as member-injection dependencies. injectMembers sets the view's own field, then hands the
 * object to the AssetView binding for its inherited fields.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of an existing {@code PdfAssetView} instance.
 */
public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView> implements MembersInjector<PdfAssetView> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<AssetView> supertype;

  public PdfAssetView$$InjectAdapter() {
    // The null provide key makes this a members-only binding, so the object graph can inject into
    // a PdfAssetView but never construct one.
    super(null, "members/com.gt.gtint.free.content.PdfAssetView", false, PdfAssetView.class);
  }

  /**
   * Used internally to link bindings/injections together.
   */
  @Override public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
    supertype = (Binding<AssetView>) linker.requestBinding("members/com.gt.gtint.free.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(PdfAssetView object) {
    object._preferencesService = _preferencesService.get();
    supertype.injectMembers(object);
  }
}
