/*
 * Builds the views for one state of a multi-state overlay and positions them. The constructor asks
 * the overlay factory for a view per child overlay, keeps only those that produced a real view,
 * adds them as children and lays them out at once with a zero origin. setOrigin later shifts every
 * child by the parent's article position. Layout turns each child's bounds into pixels with the
 * overlay scale, so bounds and origin must be in the same units.
 */
package com.gt.gtint.free.content.overlays;

import android.view.View;
import android.widget.FrameLayout;

import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multi-state overlay: the views of the state's child overlays, placed at their
 * bounds relative to the parent overlay's origin.
 */
public class StateView extends FrameLayout {
    private final MultiStateOverlay.State _state;
    private final float _overlayScale;
    /**
     * Holds only children whose factory result and view were both non-null, in the same order the
     * views were added; layoutChildren and getOverlayViews read it back.
     */
    private final List<IOverlayView> _overlayViews = new ArrayList<IOverlayView>();
    /**
     * Origin starts at zero, so until setOrigin is called each child's margins are its raw bounds
     * times the scale.
     */
    private int _originX = 0;
    private int _originY = 0;

    public StateView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay.State state, float overlayScale, IOverlayDataStore store,
                     OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils, ThreadUtils threadUtils, SignalFactory signalFactory) {
        super(context.getActivity());
        _state = state;
        _overlayScale = overlayScale;
        // A state with no children list yields an empty frame rather than failing.
        if (state.children != null) {
            for (Overlay child : state.children) {
                IOverlayView view = overlayFactory.contentForOverlay(context, contentContext, child, overlayScale, store);
                if (view != null && view.getView() != null) {
                    _overlayViews.add(view);
                    addView(view.getView());
                }
            }
        }
        // Laid out here so the children have sizes even if setOrigin is never called.
        layoutChildren();
    }

    public MultiStateOverlay.State getState() {
        return _state;
    }

    public List<IOverlayView> getOverlayViews() {
        return _overlayViews;
    }

    /**
     * Sets the article position of the parent overlay; children are placed relative to it.
     */
    public void setOrigin(int x, int y) {
        _originX = x;
        _originY = y;
        layoutChildren();
    }

    private void layoutChildren() {
        for (IOverlayView overlayView : _overlayViews) {
            Overlay overlay = overlayView.getData();
            View view = overlayView.getView();
            // An overlay without bounds fills the whole state view instead of being placed.
            if (overlay.bounds == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                continue;
            }
            LayoutParams params = new LayoutParams(Math.round(overlay.bounds.width() * _overlayScale), Math.round(overlay.bounds.height() * _overlayScale));
            // Example: bounds.left 150, origin x 100 and scale 2 give a left margin of round((150
            // - 100) * 2) = 100 pixels; a child left of the origin gets a negative margin.
            params.leftMargin = Math.round((overlay.bounds.left - _originX) * _overlayScale);
            params.topMargin = Math.round((overlay.bounds.top - _originY) * _overlayScale);
            view.setLayoutParams(params);
        }
    }
}
