package com.gt.gtint.free.content;

import android.view.View;

import com.gt.gtint.free.content.delegates.IContentLifecycle;

/**
 * Content shown in a collection, exposing its view and lifecycle delegate.
 */
public interface IContent {

    IContentLifecycle getLifecycleDelegate();

    View getView();

    boolean setLayerType(int layerType);

    // Estimated memory of the content in the given lifecycle state
    int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
