/*
 * Keeps the layers in the fixed order background, foreground, viewport, so the FrameLayout draws
 * the viewport on top, with each layer filling the frame. Every layer's ready-to-display signal
 * feeds updateReadyState, which derives this view's own ready state and starts the fade. The
 * lifecycle delegate and the scaling methods forward each call to all layers in that same order.
 * Null layers are skipped everywhere, so any subset of the three layers works.
 */
package com.gt.gtint.free.content;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegate;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks the layers of one tile or image: a low-resolution background, the foreground and an
 * optional sharp zoom viewport. The foreground fades in over the background once it is ready.
 * Lifecycle and scale changes are passed on to every layer.
 */
public class CrossfadeView extends FrameLayout implements IContent, IScalableContent {
    private static final int DEFAULT_FADE_DURATION_MS = 250;

    protected final IContent _background;
    protected final IContent _foreground;
    protected final IContent _viewport;
    /**
     * Non-null layers in drawing order; the single list every forwarding method walks.
     */
    private final List<IContent> _layers = new ArrayList<IContent>();
    private final int _fadeDuration;
    private final CrossfadeLifecycleDelegate _lifecycleDelegate;
    /**
     * Whether the fade-in was started for the current ready phase; set and cleared only in
     * updateReadyState.
     */
    private boolean _foregroundShown = false;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            // Layers may become ready on a render thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateReadyState();
            } else {
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateReadyState();
                    }
                });
            }
        }
    };

    /**
     * @param fadeDuration duration of the fade in milliseconds; negative for the default
     */
    public CrossfadeView(Activity activity, LoadPriority.ContentType contentType, AssetView background, AssetView foreground, AssetView viewport, SignalFactory signalFactory, int fadeDuration) {
        this(activity, contentType, (IContent) background, (IContent) foreground, (IContent) viewport, signalFactory, fadeDuration);
    }

    protected CrossfadeView(Activity activity, LoadPriority.ContentType contentType, IContent background, IContent foreground, IContent viewport, SignalFactory signalFactory, int fadeDuration) {
        super(activity);
        _background = background;
        _foreground = foreground;
        _viewport = viewport;
        // Example: -1 gives 250 ms, while 0 makes the fade complete at once.
        _fadeDuration = fadeDuration < 0 ? DEFAULT_FADE_DURATION_MS : fadeDuration;
        _lifecycleDelegate = new CrossfadeLifecycleDelegate(contentType, signalFactory);

        // The order here is the drawing order: later children draw over earlier ones.
        for (IContent layer : new IContent[] { background, foreground, viewport }) {
            if (layer != null) {
                _layers.add(layer);
                addView(layer.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Every layer, the viewport included, triggers a re-evaluation, though only the
                // background and foreground affect the result.
                layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
            }
        }
        // Hidden only when there is something underneath to fade from; a lone foreground shows
        // directly.
        if (_background != null && _foreground != null) {
            _foreground.getView().setAlpha(0);
        }
        // Layers may already be ready at construction, so the state is computed once without
        // waiting for a signal.
        updateReadyState();
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean result = true;
        // &= still calls every layer after one returns false; the result is true only if all
        // accepted.
        for (IContent layer : _layers) {
            result &= layer.setLayerType(layerType);
        }
        return result;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Sum over the layers; an AssetView viewport layer adds a full screen only while in view.
        int estimate = 0;
        for (IContent layer : _layers) {
            estimate += layer.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewportBounds, boolean isFinalUpdate) {
        for (IContent layer : _layers) {
            // Layers that are not scalable are left unchanged.
            if (layer instanceof IScalableContent) {
                ((IScalableContent) layer).setScalingFactor(anchorScalingFactor, currentScalingFactor, viewportBounds, isFinalUpdate);
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewportBounds, boolean autoScrolling) {
        for (IContent layer : _layers) {
            if (layer instanceof IScalableContent) {
                ((IScalableContent) layer).setViewportWhenScaled(viewportBounds, autoScrolling);
            }
        }
    }

    /**
     * Full once the foreground is ready, partial while only the background is.
     */
    private void updateReadyState() {
        // Only FULL counts; a nested layer that is only PARTIAL counts as not ready.
        boolean foregroundReady = _foreground != null && _foreground.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
        boolean backgroundReady = _background != null && _background.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;

        if (foregroundReady) {
            // Fades once per ready phase; repeated FULL signals do not restart the animation.
            if (!_foregroundShown) {
                _foregroundShown = true;
                if (_background != null) {
                    // Starts from the foreground's current alpha, normally 0 as set in the
                    // constructor or on losing readiness.
                    ObjectAnimator fade = ObjectAnimator.ofFloat(_foreground.getView(), View.ALPHA, _foreground.getView().getAlpha(), 1f);
                    fade.setDuration(_fadeDuration);
                    fade.start();
                }
            }
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        } else {
            // When the foreground loses its bitmap it is hidden again, so its next ready state
            // fades it in anew.
            if (_foregroundShown && _background != null) {
                _foreground.getView().setAlpha(0);
            }
            _foregroundShown = false;
            // Example: background FULL and foreground NONE give PARTIAL; both NONE give NONE.
            _lifecycleDelegate.setReadyState(backgroundReady ? IContentLifecycle.ReadyState.PARTIAL : IContentLifecycle.ReadyState.NONE);
        }
    }

    private class CrossfadeLifecycleDelegate extends ContentLifecycleDelegate {
        CrossfadeLifecycleDelegate(LoadPriority.ContentType contentType, SignalFactory signalFactory) {
            super(CrossfadeView.this, contentType, signalFactory);
        }

        @Override
        public void onInView() {
            super.onInView();
            // Forwarded after the super call, so this container's own state changes before its
            // layers load or release.
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onInView();
            }
        }

        @Override
        public void onNear(int prioritySize, WindowLocation location) {
            super.onNear(prioritySize, location);
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onNear(prioritySize, location);
            }
        }

        @Override
        public void onFar(int prioritySize, WindowLocation location) {
            super.onFar(prioritySize, location);
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onFar(prioritySize, location);
            }
        }

        @Override
        public void onOutside() {
            super.onOutside();
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onOutside();
            }
        }

        @Override
        public void onExitFar() {
            super.onExitFar();
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onExitFar();
            }
        }

        @Override
        public void onExitInView() {
            super.onExitInView();
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onExitInView();
            }
        }

        @Override
        public void onFocus() {
            super.onFocus();
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onFocus();
            }
        }

        @Override
        public void onUnfocus() {
            super.onUnfocus();
            for (IContent layer : _layers) {
                layer.getLifecycleDelegate().onUnfocus();
            }
        }
    }
}
