/*
 * Resolves the PinUtils binding through the linker in attach, then inject writes it into the
 * static field of PinNotificationService, so attach must run before inject.
 */
package com.gt.gtint.free.collectionview.pinning;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static fields and methods.
 */
public final class PinNotificationService$$StaticInjection extends StaticInjection {
    private Binding<PinUtils> _pinUtils;

    @Override public void attach(Linker linker) {
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinUtils", PinNotificationService.class, getClass().getClassLoader());
    }

    @Override public void inject() {
        // The static helper methods of the service read this field, so it must be set before they
        // are called.
        PinNotificationService._pinUtils = _pinUtils.get();
    }
}
