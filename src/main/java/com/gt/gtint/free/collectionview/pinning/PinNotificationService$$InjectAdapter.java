package com.gt.gtint.free.collectionview.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinNotificationService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating PinNotificationServices using Dagger's default constructor
 * <li>Injecting annotated fields
 * </ul>
 * This class is instantiated by Dagger and should not be referenced by user
 * code.
 */
public final class PinNotificationService$$InjectAdapter extends Binding<PinNotificationService> implements MembersInjector<PinNotificationService>, Provider<PinNotificationService> {
    /**
     * Only the instance field is bound here. The static _pinUtils is set by the static injection
     * class.
     */
    private Binding<PinManager> _pinManager;

    public PinNotificationService$$InjectAdapter() {
        // false means not a singleton, so each get() builds a new service object.
        super("com.gt.gtint.free.collectionview.pinning.PinNotificationService", "members/com.gt.gtint.free.collectionview.pinning.PinNotificationService", false, PinNotificationService.class);
    }
    @Override public void attach(Linker linker) {
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", PinNotificationService.class, getClass().getClassLoader());
    }
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Added to the members set because it is set by field injection, not passed to a
        // constructor.
        injectMembersBindings.add(_pinManager);
    }
    @Override public PinNotificationService get() {
        // The constructor already injects itself through the application graph, so injectMembers
        // sets _pinManager a second time.
        PinNotificationService result = new PinNotificationService();
        injectMembers(result);
        return result;
    }
    @Override public void injectMembers(PinNotificationService object) {
        object._pinManager = _pinManager.get();
    }
}
