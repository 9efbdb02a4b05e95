/*
 * Builds its CollectionViewController on the first onCreateView and keeps it across view
 * re-creation until onDestroy. It forwards start, stop and destroy to the controller and fires its
 * four signals after the matching callbacks. The view it returns is the controller's
 * CollectionView with one invisible, full-size overlay added for shared-element transitions.
 * Injection from the application graph happens in the constructor, before the signals that need
 * the SignalFactory are created.
 */
package com.gt.gtint.free.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.controller.CollectionViewController;
import com.gt.gtint.free.collectionview.controller.CollectionViewUtils;
import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.ViewControllerFactory;
import com.gt.gtint.free.collectionview.view.CollectionView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * One collection page of CollectionActivity. It works out where to start (the "load_at" argument or
 * the activity's intent), hosts the CollectionViewController that shows it, and reports its own
 * lifecycle through signals.
 */
public class CollectionFragment extends Fragment {

    /**
     * Filled by the application graph in the constructor, not by the framework.
     */
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    CollectionViewUtils _collectionViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    ChromeCustomization _chromeCustomization;

    private final SignalFactory.SignalImpl<Void> _startedSignal;
    private final SignalFactory.SignalImpl<Void> _stoppedSignal;
    private final SignalFactory.SignalImpl<Void> _resumedSignal;
    private final SignalFactory.SignalImpl<Void> _destroyedSignal;

    /**
     * Null before the first onCreateView and again after onDestroy.
     */
    private CollectionViewController _controller = null;
    /** Overlay used as the target of the shared-element transition from a card. */
    private View _transitionView = null;
    /**
     * Kept so that a name set before the overlay exists is applied when the overlay is created.
     */
    private String _transitionName = null;

    public CollectionFragment() {
        // Must come first, because _signalFactory is null until injection.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _startedSignal = _signalFactory.createSignal();
        _stoppedSignal = _signalFactory.createSignal();
        _resumedSignal = _signalFactory.createSignal();
        _destroyedSignal = _signalFactory.createSignal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_controller == null) {
            // The host must be a CollectionActivity; any other host fails this cast.
            final CollectionActivity activity = (CollectionActivity) getActivity();
            final LoadAt loadAt = getLoadAt(activity);
            DpsLog.d(DpsLogCategory.FRAGMENT, "CollectionFragment@%s loading %s", Integer.toHexString(hashCode()), loadAt);
            _controller = _controllerFactory.createCollectionViewController(activity, activity.getHudViewController(), this, loadAt);
        }
        // The same view comes back from the kept controller each time the fragment is shown again.
        final CollectionView view = _controller.getView();
        // The view outlives a trip through the back stack, so it is detached from any old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The overlay is created only once; because the controller's view is reused, it stays
        // inside that view on later calls.
        if (_transitionView == null) {
            _transitionView = new View(getActivity());
            _transitionView.setVisibility(View.INVISIBLE);
            if (_transitionName != null) {
                _transitionView.setTransitionName(_transitionName);
            }
            view.addView(_transitionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private LoadAt getLoadAt(CollectionActivity activity) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final Serializable loadAt = arguments.getSerializable("load_at");
            // Arguments win over the intent, and a non-LoadAt value under "load_at" falls back to
            // the intent.
            if (loadAt instanceof LoadAt) {
                return (LoadAt) loadAt;
            }
        }
        return _collectionViewUtils.getLoadAtFromIntent(activity.getIntent());
    }

    /**
     * The collection context once the controller has loaded, else null.
     */
    public CollectionContext getCollectionContext() {
        return _controller != null ? _controller.getCollectionContext() : null;
    }

    public View getTransitionView() {
        return _transitionView;
    }

    public void hideTransitionView() {
        if (_transitionView != null) {
            _transitionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Names the transition view, so a card's shared element lands on it.
     */
    public void setTransitionName(String transitionName) {
        _transitionName = transitionName;
        if (_transitionView != null) {
            _transitionView.setTransitionName(transitionName);
        }
    }

    public Signal<Void> getStartedSignal() {
        return _startedSignal;
    }

    public Signal<Void> getStoppedSignal() {
        return _stoppedSignal;
    }

    public Signal<Void> getResumedSignal() {
        return _resumedSignal;
    }

    public Signal<Void> getDestroyedSignal() {
        return _destroyedSignal;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller starts before the signal fires, so listeners see it already started.
        if (_controller != null) {
            _controller.onStart();
        }
        _startedSignal.dispatch(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is only signalled and is not forwarded to the controller.
        _resumedSignal.dispatch(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_controller != null) {
            _controller.onStop();
        }
        _stoppedSignal.dispatch(null);
    }

    @Override
    public void onDestroyView() {
        if (_controller != null) {
            // The controller is told its view is gone but is kept, ready for the next
            // onCreateView.
            _controller.setFragmentAdded(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_controller != null) {
            _controller.onDestroy();
            // Cleared so that a later onCreateView on this instance would build a new controller;
            // the destroyed signal fires last.
            _controller = null;
        }
        _destroyedSignal.dispatch(null);
    }
}
