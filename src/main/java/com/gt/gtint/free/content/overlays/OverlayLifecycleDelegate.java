/*
 * Drives an overlay's lifecycle on top of ContentLifecycleDelegate, adding optional auto-start and
 * registration with an OverlayBindingActionService. onAutoStart fires once the content is in view,
 * focused and free of visibility blockers, after an optional delay run through a DelayedStarter.
 * Moving near or far, a manual start or the fragment stopping cancels a pending start. The binding
 * service learns of the overlay on each in-view, near or far transition and forgets it on
 * exit-far, which also detaches the fragment-stopped handler.
 */
package com.gt.gtint.free.content.overlays;

import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegate;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.overlays.binding.OverlayBindingActionService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    private boolean _autoStart;
    private int _autoStartDelay;
    /**
     * Null means no start is pending and a new one may be scheduled. If a start has already run,
     * cancelAutoStart leaves this set, which blocks further auto-starts until resetAutoStart
     * clears it on unfocus.
     */
    private DelayedStarter _starter;
    private Executor _executor;
    private OverlayBindingActionService _bindingService;
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentPausedHandler;

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = shouldAutoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;
        if (_context != null) {
            // The handler exists only when a context is given. A stop caused by a configuration
            // change keeps any pending start.
            _fragmentPausedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void event) {
                    //if the activity is just being recreated because of a configuration change don't bother stopping
                    if(!_context.getActivity().isChangingConfigurations()) {
                        cancelAutoStart();
                    }
                }
            };
            // The handler is added here and removed in onExitFar, so the fragment's stopped signal
            // keeps a reference to this delegate until exit-far.
            _context.getFragment().getStoppedSignal().add(_fragmentPausedHandler);
        } else {
            _fragmentPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory) {
        this(content, null, shouldAutoStart, autoStartDelay, context, executor, signalFactory);
    }

    /**
     * Without a context, auto-start is off, there is no executor and no stopped handler is
     * registered.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        // registerOverlay is called on every in-view, near and far transition, so the service may
        // see the same overlay several times before unregisterOverlay.
        registerWithBindingService();
        super.onInView();
        // autoStart runs after super.onInView because canAutoStart reads _state.
        autoStart();
    }

    public void onAutoStart() {
    }

    /**
     * Outside IN_VIEW this only logs an error. In view it cancels a pending auto-start, so a
     * delayed start does not also fire on top of the manual one.
     */
    public void manuallyStart() {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int prioritySize, WindowLocation location) {
        registerWithBindingService();
        super.onNear(prioritySize, location);
        // If a start has already run, cancel returns false and _starter stays set, so re-entering
        // view does not start the content again.
        cancelAutoStart();
    }

    @Override
    public void onFar(int prioritySize, WindowLocation location) {
        registerWithBindingService();
        super.onFar(prioritySize, location);
        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        // Cancels any pending start, unregisters from the binding service, then detaches the
        // stopped handler. This tears down what the constructor and onInView set up.
        super.onExitFar();
        cancelAutoStart();
        unregisterWithBindingService();
        if (_context != null) {
            _context.getFragment().getStoppedSignal().remove(_fragmentPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();
        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        // Unlike cancelAutoStart, this clears _starter even after it has run, so the next focus
        // while in view can auto-start again.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object visibilityBlocker) {

        boolean setVisible = super.removeVisibilityBlocker(visibilityBlocker);
        // Removing a blocker may empty _visibilityBlockers and make canAutoStart true, so
        // auto-start is retried whatever the return value.
        autoStart();
        return setVisible;
    }

    protected boolean canAutoStart() {
        return _state == IContentLifecycle.LifecycleState.IN_VIEW
            && _isFocused
            && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (_autoStart && _starter == null && canAutoStart()) {
            // With a delay of zero or less, the starter skips its wait. It runs on the executor
            // when one is set, and otherwise runs inline on the calling thread before autoStart
            // returns.
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);
                if (_executor != null) {
                    _executor.execute(_starter);
                } else {
                    _starter.run();
                }
            } else {
                // A positive delay always goes through the executor, because run blocks in wait
                // for that many milliseconds.
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }

    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        // cancel returns false when the start already happened; _starter is then kept, which
        // blocks any further auto-start.
        if (_starter != null && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            // Both binding-service helpers require the content to be an IOverlayView whose dynamic
            // content is an Article.
            Article article = (Article) ((IOverlayView) _content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView) _content).getData();
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = (Article) ((IOverlayView) _content).getContentContext().getDynamicContent();
            Overlay overlay = ((IOverlayView) _content).getData();
            _bindingService.unregisterOverlay(article, overlay);
        }
    }

    /**
     * run and cancel both synchronize on the starter. wait releases the monitor, so cancel can run
     * during the delay, and its notifyAll wakes run early. Example: with a delay of 1000 and
     * cancel called at 300, run wakes, sees _canceled and does not start, and cancel returns true.
     */
    private class DelayedStarter implements Runnable {
        private boolean _canceled = false;
        private boolean _hasStarted = false;
        private int _delay;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            if (_delay > 0) {
                try {
                    wait(_delay);
                } catch (InterruptedException e) {
                }
            }

            // State and focus are checked again after the delay, because either may have changed
            // while waiting. Visibility blockers are not checked again here.
            if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel() {
            _canceled = true;
            notifyAll();
            // Returns true unless onAutoStart has already been called. Because _canceled is now
            // set, a run that has not reached its check yet will also skip the start.
            return !_hasStarted;
        }
    }
}
