/*
 * Dagger binding that builds PinUtils by calling its injected constructor with the SettingsService
 * and BitmapFactory bindings. attach must run first to resolve both through the linker; get then
 * reads each binding and constructs the object.
 */
package com.gt.gtint.free.collectionview.pinning;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.image.BitmapFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinUtils>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injected constructor required dependencies
 * </ul>
 * This class is instantiated by Dagger and should not be referenced by user
 * code.
 */
public final class PinUtils$$InjectAdapter extends Binding<PinUtils> implements Provider<PinUtils> {
    private Binding<SettingsService> settingsService;
    private Binding<BitmapFactory> bitmapFactory;

    public PinUtils$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton annotation on
        // PinUtils.
        super("com.gt.gtint.free.collectionview.pinning.PinUtils", "members/com.gt.gtint.free.collectionview.pinning.PinUtils", true, PinUtils.class);
    }
    @Override public void attach(Linker linker) {
        settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", PinUtils.class, getClass().getClassLoader());
        bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.gt.gtint.free.image.BitmapFactory", PinUtils.class, getClass().getClassLoader());
    }
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into getBindings rather than injectMembersBindings because they are constructor
        // arguments, not injected fields.
        getBindings.add(settingsService);
        getBindings.add(bitmapFactory);
    }
    @Override public PinUtils get() {
        PinUtils result = new PinUtils(settingsService.get(), bitmapFactory.get());
        return result;
    }
}
