package com.gt.gtint.free.content.overlays.binding;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single instance of this class will be used by all overlay bindings.
 */
@Singleton
public class BindingsFactory {
    @Inject
    public BindingsFactory() {}

    /**
     * Each call returns a new scheduler, so bindings share this factory but never a scheduler;
     * maxSimultaneousTasks below 1 throws.
     */
    OverlayActionTaskScheduler getOverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        return new OverlayActionTaskScheduler(executor, maxSimultaneousTasks);
    }
}
