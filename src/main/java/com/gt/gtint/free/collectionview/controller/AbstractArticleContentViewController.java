package com.gt.gtint.free.collectionview.controller;

import android.view.View;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for controllers of one article's content; tracks whether the content is ready to display
 * and notifies registered handlers when that state flips.
 */
public abstract class AbstractArticleContentViewController {

    protected final CollectionContext _collectionContext;
    /**
     * Mirrors the handlers added to the signal so a handler is added or removed at most once, even
     * if callers repeat the call.
     */
    private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<Signal.Handler<Boolean>>();
    private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
    /**
     * Atomic so the compare-and-set in setReadyToDisplay dispatches exactly once per real
     * transition, even when called from several threads.
     */
    private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);

    private int _viewableElementIndex = -1;

    protected boolean _visibleToUser = false;
    protected boolean _isFragmentAdded = true;

    public AbstractArticleContentViewController(CollectionContext collectionContext, SignalFactory signalFactory) {
        _collectionContext = collectionContext;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    /**
     * Only the index is kept here; maxDimensions is ignored by this base class.
     */
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        _viewableElementIndex = viewableElementIndex;
    }

    public void setFragmentAdded(boolean _isFragmentAdded) {
        this._isFragmentAdded = _isFragmentAdded;
    }

    public void addReadyToDisplayHandler(Signal.Handler<Boolean> handler) {
        // Set.add returns false for a handler already present, so duplicates never reach the
        // signal twice.
        if (_readyToDisplayHandlers.add(handler)) {
            _readyToDisplaySignal.add(handler);
        }
    }

    public void removeReadyToDisplayHandler(Signal.Handler<Boolean> handler) {
        // Only handlers that were added through this controller are removed from the signal.
        if (_readyToDisplayHandlers.remove(handler)) {
            _readyToDisplaySignal.remove(handler);
        }
    }

    public boolean isReadyToDisplay() {
        return _isReadyToDisplay.get();
    }

    protected void setReadyToDisplay(boolean isReady) {
        // Dispatches only when the value actually changes; setting true twice in a row fires one
        // signal, not two.
        if (_isReadyToDisplay.compareAndSet(!isReady, isReady)) _readyToDisplaySignal.dispatch(isReady);
    }

    abstract void setImmediateVisibility(boolean visibleToUser);

    abstract void unloadController();

    /**
     * Called once either the width or height of the view port changes, which may happen on orientation change.
     */
    abstract void updateWindowSize(WindowSize windowSize);

    /**
     * Called before the lifecycle of the content is set but after the {@link #updateWindowSize(WindowSize)} has been
     * called.
     */
    abstract void onLifecycleUpdateStarting();

    /**
     * Called to add a memory estimate of the sum of all the pixels (including density and retina quality factors) used
     * by all element.
     */
    abstract boolean addMemoryEstimate(WindowLocation windowLocation);

    /**
     * Called to set the visibility and position of the article within the collection relative to other content.
     * 
     * @param distanceFromFocusArticle the numeric difference in index between the focus article and this article in the
     *            data source
     */
    abstract void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser);

    abstract View getView();

    /**
     * Sets the zoom level of the article back to default.
     */
    public abstract void setContentScaleToDefault();

    /**
     * Called to change the lifecycle for the CollectionElement at the indicated location index.
     */
    abstract void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState);

}
