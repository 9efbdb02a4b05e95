/*
 * Shows one state of a multi-state overlay at a time, building that state's child overlays through
 * the overlay factory and discarding the previous ones. The index starts from the value saved in
 * the overlay data store, and every switch writes it back, so a rebuilt view reopens at the same
 * state. Taps, horizontal flings and "goToState" actions all run showState on the UI thread.
 * Lifecycle calls on this view are forwarded to the current state's overlays, and the first such
 * call with no state view yet builds one instead. Each switch dispatches a property change
 * carrying the new state id.
 */
package com.gt.gtint.free.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.articlemodel.MatchOverlayBinding;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OverlayAction;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.overlays.binding.IBindableOverlayView;
import com.gt.gtint.free.content.overlays.binding.IOverlayActionTarget;
import com.gt.gtint.free.content.overlays.binding.OverlayBindingActionService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A slideshow: shows one state (a group of child overlays) at a time. A tap or a swipe moves to the
 * next or previous state; the current state is kept in the overlay data store.
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, HasOnGestureListener {
    /**
     * The bindable property: the id of the state shown.
     */
    public static final String PROPERTY_STATE = "state";
    /**
     * The action type that shows a state; its parameter "state" names the state id.
     */
    public static final String ACTION_GO_TO_STATE = "goToState";


    /**
     * Makes the tasks that move a slideshow to another state.
     */
    public static class PlaySlideshowTaskFactory {
        public PlaySlideshowTaskFactory() {
        }

        /**
         * The task only calls showState; callers post it through ThreadUtils so that it runs on
         * the UI thread, and showState itself ignores an out-of-range index.
         */
        public Runnable createShowStateTask(final MultiStateOverlayView view, final int stateIndex) {
            return new Runnable() {
                @Override
                public void run() {
                    view.showState(stateIndex);
                }
            };
        }
    }

    private final CollectionContext _context;
    private final DynamicContentContext _contentContext;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _store;
    private final OverlayFactory _overlayFactory;
    private final PlaySlideshowTaskFactory _taskFactory;
    private final ThreadUtils _threadUtils;
    /**
     * States in the iteration order of overlay.states values; indexes into this list are what the
     * store keeps and what gestures step through.
     */
    private final List<MultiStateOverlay.State> _states = new ArrayList<MultiStateOverlay.State>();
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Factor from article units to pixels, passed to createStateView; it stays 1 until a size or
     * layout width is known.
     */
    private float _scale = 1;
    /**
     * Set from the store only when in range; showState rejects any index outside _states.
     */
    private int _currentIndex = 0;
    /**
     * Null until the first showState; forEachChild and executeAction use null to tell that no
     * state has been built yet.
     */
    private StateView _stateView = null;
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private final SignalFactory.SignalImpl<Event> _eventSignal;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Claiming the down only when there is more than one state lets touches on a
            // single-state slideshow go on to the page.
            return _states.size() > 1;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if (_states.size() > 1) {
                // A tap wraps around: with 3 states at index 2, (2 + 1) % 3 = 0 returns to the
                // first state.
                _threadUtils.runOnUiThread(_taskFactory.createShowStateTask(MultiStateOverlayView.this, (_currentIndex + 1) % _states.size()));
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only mostly horizontal flings count; for example, velocityX -800 with velocityY 300
            // qualifies, while velocityX 200 with velocityY 900 does not.
            if (_states.size() > 1 && Math.abs(velocityX) > Math.abs(velocityY)) {
                // A leftward fling (negative velocityX) advances, and a rightward one goes back.
                int next = velocityX < 0 ? _currentIndex + 1 : _currentIndex - 1;
                // Unlike a tap, a fling does not wrap: at the last state a further leftward fling
                // returns false and leaves the gesture unhandled here.
                if (next >= 0 && next < _states.size()) {
                    _threadUtils.runOnUiThread(_taskFactory.createShowStateTask(MultiStateOverlayView.this, next));
                    return true;
                }
            }
            return false;
        }
    };

    public MultiStateOverlayView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay overlay, IOverlayDataStore store, OverlayFactory overlayFactory,
                                 PlaySlideshowTaskFactory taskFactory, SignalFactory signalFactory, ThreadUtils threadUtils) {
        super(context.getActivity());
        _context = context;
        _contentContext = contentContext;
        _overlay = overlay;
        _store = store;
        _overlayFactory = overlayFactory;
        _taskFactory = taskFactory;
        _threadUtils = threadUtils;
        _propertyChangeSignal = signalFactory.createSignal();
        _eventSignal = signalFactory.createSignal();
        if (overlay.states != null) {
            _states.addAll(overlay.states.values());
        }
        // Without a store, the slideshow always starts at the first state.
        Object stored = store != null ? store.getOverlayData(overlay.id) : null;
        // Only an Integer inside the current state list is accepted; a saved index beyond a
        // shorter list falls back to 0.
        if (stored instanceof Integer && (Integer) stored >= 0 && (Integer) stored < _states.size()) {
            _currentIndex = (Integer) stored;
        }
        // Each override calls super first so that this view's lifecycle state is updated before
        // forEachChild reads it.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                forEachChild(new ChildCall() { public void call(IContentLifecycle child) { child.onInView(); } });
            }

            @Override
            public void onNear(final int prioritySize, final WindowLocation location) {
                super.onNear(prioritySize, location);
                forEachChild(new ChildCall() { public void call(IContentLifecycle child) { child.onNear(prioritySize, location); } });
            }

            @Override
            public void onFar(final int prioritySize, final WindowLocation location) {
                super.onFar(prioritySize, location);
                forEachChild(new ChildCall() { public void call(IContentLifecycle child) { child.onFar(prioritySize, location); } });
            }

            @Override
            public void onOutside() {
                super.onOutside();
                forEachChild(new ChildCall() { public void call(IContentLifecycle child) { child.onOutside(); } });
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                forEachChild(new ChildCall() { public void call(IContentLifecycle child) { child.onExitFar(); } });
            }
        };
        // Marked fully ready at once, because the frame itself has nothing to load.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
    }

    /**
     * The states are built at the scale the overlay is shown at: this view's width over the
     * overlay's width in article units.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guards the division: zero-width bounds or an unmeasured view keep the current scale.
        if (_overlay.bounds != null && _overlay.bounds.width() > 0 && w > 0) {
            // For example, a view 1536 px wide showing bounds 768 units wide gives scale 2.
            float scale = w / (float) _overlay.bounds.width();
            if (Float.compare(scale, _scale) != 0) {
                _scale = scale;
                if (_stateView != null) {
                    // The index is captured now, and post defers the rebuild out of onSizeChanged
                    // so the state view is not replaced during the size change.
                    final int index = _currentIndex;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showState(index);
                        }
                    });
                }
            }
        }
    }

    /**
     * Before the first layout the scale comes from the size the view is given.
     */
    private float getOverlayScale() {
        // Applies only before layout (width 0) and only with an exact pixel width in the layout
        // params; for example, a width of 384 over bounds 768 wide gives 0.5. Because _scale is
        // overwritten here, a later onSizeChanged with the same value does not rebuild.
        if (getWidth() == 0 && _overlay.bounds != null && _overlay.bounds.width() > 0
                && getLayoutParams() != null && getLayoutParams().width > 0) {
            _scale = getLayoutParams().width / (float) _overlay.bounds.width();
        }
        return _scale;
    }

    /**
     * Replaces the shown state; the new state's overlays take over the lifecycle state of this view.
     */
    public void showState(int index) {
        // Out of range, including any index when there are no states, leaves the view and the
        // store unchanged.
        if (index < 0 || index >= _states.size()) {
            return;
        }
        if (_stateView != null) {
            // The outgoing overlays are sent onExitFar before removal, the same call this view
            // forwards when it leaves far range.
            for (IOverlayView view : _stateView.getOverlayViews()) {
                view.getLifecycleDelegate().onExitFar();
            }
            removeView(_stateView);
        }
        _currentIndex = index;
        // The index is saved under the overlay id, which the constructor reads back for a view of
        // the same overlay.
        if (_store != null) {
            _store.setOverlayData(_overlay.id, index);
        }
        // The build uses getOverlayScale, which may still be 1 before layout; onSizeChanged
        // rebuilds once the real scale differs.
        _stateView = _overlayFactory.createStateView(_context, _contentContext, _states.get(index), getOverlayScale(), _store);
        if (_overlay.bounds != null) {
            // The overlay's top-left in article units is passed as the origin for the state's
            // overlays.
            _stateView.setOrigin(_overlay.bounds.left, _overlay.bounds.top);
        }
        addView(_stateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // New overlays are brought straight to this view's current lifecycle state. NEAR and FAR
        // pass priority 0 and no window location because the original values are not kept. Any
        // other state sends nothing.
        IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
        for (IOverlayView view : _stateView.getOverlayViews()) {
            IContentLifecycle child = view.getLifecycleDelegate();
            switch (state) {
                case IN_VIEW:
                    child.onInView();
                    break;
                case NEAR:
                    child.onNear(0, null);
                    break;
                case FAR:
                    child.onFar(0, null);
                    break;
                default:
                    break;
            }
        }

        // Dispatched on every successful switch, including a rebuild at the same index after a
        // scale change.
        PropertyChange change = new PropertyChange();
        change.view = this;
        change.name = PROPERTY_STATE;
        change.value = _states.get(index).id;
        _propertyChangeSignal.dispatch(change);
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    @Override
    public void handleMatch(MatchOverlayBinding match, boolean animated) {
        OverlayBindingActionService bindingService = _context.getOverlayBindingActionService();
        if (bindingService != null) {
            // The match is only scheduled with the binding service; without a service it is
            // dropped.
            bindingService.scheduleMatch(this, match);
        }
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        // Only the current state's overlays are registered, so overlays of a state built after
        // this call are not covered by it.
        if (_stateView != null) {
            for (IOverlayView view : _stateView.getOverlayViews()) {
                if (view instanceof IBindableOverlayView) {
                    ((IBindableOverlayView) view).registerChildrenForBinding(bindingService);
                }
            }
        }
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        if (_stateView != null) {
            for (IOverlayView view : _stateView.getOverlayViews()) {
                if (view instanceof IBindableOverlayView) {
                    ((IBindableOverlayView) view).unregisterChildrenForBinding(bindingService);
                }
            }
        }
    }

    /**
     * Carries out "goToState" (parameter "state"); other actions are ignored.
     */
    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // The action type is matched without regard to case.
        if (ACTION_GO_TO_STATE.equalsIgnoreCase(action.type)) {
            // The parameter key is "state", the same string as PROPERTY_STATE.
            final String stateId = action.parameters.get(PROPERTY_STATE);
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < _states.size(); i++) {
                        // Ids are compared exactly, and a state with a null id never matches; if
                        // no state matches, nothing changes.
                        if (_states.get(i).id != null && _states.get(i).id.equals(stateId)) {
                            // An already shown state is not rebuilt, but the state is still built
                            // when no state view exists yet.
                            if (i != _currentIndex || _stateView == null) {
                                showState(i);
                            }
                            break;
                        }
                    }
                    // done is called exactly once on this path, whether or not a state was found.
                    delegate.done();
                }
            });
        } else {
            // Other actions are logged and completed at once, so the caller's delegate is never
            // left waiting.
            DpsLog.w(DpsLogCategory.OVERLAYS, "MultiStateOverlayView %s ignores action %s", _overlay.id, action);
            delegate.done();
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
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
        // Applies the layer type to this frame with no paint and always reports success.
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Counts only the current state's overlays; the estimate is 0 before the first state is
        // built.
        int estimate = 0;
        if (_stateView != null) {
            for (IOverlayView view : _stateView.getOverlayViews()) {
                estimate += view.getMemoryEstimate(lifecycleState);
            }
        }
        return estimate;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private interface ChildCall {
        void call(IContentLifecycle child);
    }

    /**
     * Runs on the UI thread. When no state view exists and this view is neither in EXIT_FAR nor
     * OUTSIDE, it builds the current state instead of forwarding. showState then brings the new
     * overlays to this view's lifecycle state itself, so the call is not repeated on them. With no
     * state view in EXIT_FAR or OUTSIDE, nothing happens.
     */
    private void forEachChild(final ChildCall call) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_stateView == null && _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.EXIT_FAR
                        && _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
                    showState(_currentIndex);
                    return;
                }
                if (_stateView != null) {
                    for (IOverlayView view : _stateView.getOverlayViews()) {
                        call.call(view.getLifecycleDelegate());
                    }
                }
            }
        });
    }
}
