/*
 * Shows paged content scaled to the page width inside a vertical scroll container. The container
 * receives drags and flings from the app's gesture dispatcher. It clamps every scroll to the
 * pages' height and, when a drag or fling ends, saves the offset and scale on the collection
 * element, marked with itself as caller. A handler on the element's changed signal restores the
 * offset whenever some other caller, such as NavigationController, sets the position. Restores are
 * posted so that they run after layout, when the heights are known. unloadController removes the
 * handler again.
 */
package com.gt.gtint.free.collectionview.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ArticleScrollPosition;
import com.gt.gtint.free.model.ScrollPosition;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows an article (or other dynamic content) whose pages are fitted to the page width and read by
 * scrolling vertically. The reading position is kept on the collection element as an
 * ArticleScrollPosition (pixel offset), so it survives paging away and back.
 */
public class PdfFitWidthArticleContentViewController extends FixedLayoutArticleContentViewController {

    /**
     * Used only to turn a page position into an article offset when the position asks for
     * recalculation.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * The view returned by getView; its only child is the page container inherited from the
     * superclass.
     */
    private final VerticalScrollContainer _scrollContainer;

    /**
     * Restores the position when someone else (back navigation, paging in from the next article)
     * sets it.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
                @Override
                public void onDispatch(List<PropertyChange<CollectionElement>> changes) {
                    // Only scrollPosition changes matter here; other property changes on the
                    // element are ignored.
                    for (PropertyChange<CollectionElement> change : changes) {
                        if ("scrollPosition".equals(change.getPropertyName())) {
                            final Object origin = change.getOrigin();
                            // A change with no ScrollDescriptor, or from another caller, is
                            // restored. The container's own saves are skipped so that saving never
                            // moves the view again.
                            if (!(origin instanceof NavigationController.ScrollDescriptor)
                                    || ((NavigationController.ScrollDescriptor) origin).caller != _scrollContainer) {
                                // Posted so the restore runs after pending layout, when maxScroll
                                // reflects the measured heights.
                                _scrollContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreScrollPosition();
                                    }
                                });
                            }
                        }
                    }
                }
            };

    public PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                                   int distanceFromFocusArticle, SignalFactory signalFactory,
                                                   CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, contentContext, distanceFromFocusArticle, distanceFromFocusArticle == 0,
                signalFactory, collectionEvents, articleEvents);
        _scrollContainer = new VerticalScrollContainer(collectionContext.getActivity());
        // The page container becomes child 0, which maxScroll and scrollToClamped measure against.
        _scrollContainer.addView(_pageContainer);
        // Removed again in unloadController.
        _contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
    }

    /**
     * Fits the article to the page width.
     */
    @Override
    protected float computeScale(Dimension maxDimensions, Dimension articleDimensions) {
        // Scales by width alone, so tall pages overflow and scroll: a maximum width of 1080 and an
        // article width of 768 give 1.40625.
        return (float) maxDimensions.width / articleDimensions.width;
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        // New dimensions change the page heights, so the stored position is applied again after
        // the next layout.
        _scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                restoreScrollPosition();
            }
        });
    }

    /**
     * Positions that are not ArticleScrollPosition are ignored. The offset is clamped, so the
     * Integer.MAX_VALUE set for the last page by NavigationController lands on maxScroll, the
     * bottom.
     */
    private void restoreScrollPosition() {
        final ScrollPosition position = _contentContext.getCollectionElement().getScrollPosition();
        if (position instanceof ArticleScrollPosition) {
            int offset = ((ArticleScrollPosition) position).getPixelOffset();
            if (((ArticleScrollPosition) position).getOptions() == ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET) {
                // A page's position (e.g. navto://NAME#PAGE): its offset in the article, at the pages' scale.
                offset = Math.round(_articleViewUtils.calculateArticleOffset(_contentContext.getCollectionElement(),
                        (Article) _contentContext.getDynamicContent(), 0) * _scale);
            }
            _scrollContainer.scrollToClamped(offset);
        }
    }

    /**
     * Marks the change with the container as caller, so the changed-signal handler skips it.
     */
    private void saveScrollPosition() {
        _contentContext.getCollectionElement().setScrollPosition(
                new ArticleScrollPosition(_scrollContainer.getScrollY(), _scale),
                new NavigationController.ScrollDescriptor(_scrollContainer, false), false);
    }

    @Override
    void unloadController() {
        // The handler is removed before the superclass unloads, so a later position change cannot
        // restore into an unloaded view.
        _contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
        super.unloadController();
    }

    @Override
    public void setContentScaleToDefault() {
        // The pages are always at the fit-width scale; only a running fling is stopped.
        _scrollContainer.stopFling();
    }

    @Override
    View getView() {
        // The scroll container, not the page container, is what goes into the hierarchy.
        return _scrollContainer;
    }

    /**
     * Scrolls its single child vertically under the app's gesture dispatcher.
     */
    private class VerticalScrollContainer extends FrameLayout implements HasOnGestureListener {

        /**
         * The scroller drives flings; the flag records whether a drag moved the view since the
         * last down.
         */
        private final OverScroller _scroller;
        private boolean _scrolled = false;

        private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent ev) {
                // A touch stops a running fling, which also saves where it stopped, and starts a
                // new drag record.
                stopFling();
                _scrolled = false;
                return false;
            }

            @Override
            public ScrollDescriptor canScroll(Vector2D scrollDelta) {
                // Declines the gesture when it has no vertical part, when nothing can scroll, or
                // when the view is already at the edge in that direction; at scrollY equal to
                // maxScroll, a delta of 20 is refused. Only the vertical part is kept.
                if (scrollDelta.y == 0 || maxScroll() == 0
                        || (scrollDelta.y > 0 && getScrollY() >= maxScroll())
                        || (scrollDelta.y < 0 && getScrollY() <= 0)) {
                    return null;
                }
                final ScrollDescriptor descriptor = new ScrollDescriptor();
                descriptor.delta = new Vector2D(0, scrollDelta.y);
                return descriptor;
            }

            @Override
            public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
                // Reports what actually moved after clamping: from 950 with a maximum of 1000 and
                // a delta of 80, the view stops at 1000 and consumes 50.
                final int before = getScrollY();
                scrollToClamped(before + descriptor.delta.y);
                _scrolled = true;
                descriptor.consumed = new Vector2D(0, getScrollY() - before);
                return descriptor.consumed;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings only when there is something to scroll and the fling is mostly vertical.
                // The velocity is negated because a downward finger motion must lower scrollY, and
                // the range is 0 to maxScroll.
                if (maxScroll() == 0 || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                _scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, maxScroll());
                // Starts the frame loop that computeScroll continues.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                // Only a drag that moved is tracked and saved; a plain tap records nothing.
                if (_scrolled) {
                    _scrolled = false;
                    _articleEvents.trackScroll(_contentContext.getCollectionElement());
                    saveScrollPosition();
                }
                return false;
            }
        };

        VerticalScrollContainer(Context context) {
            super(context);
            _scroller = new OverScroller(context);
        }

        /**
         * The child's height less the container's, never negative: a child of 3000 in a container
         * of 1200 gives 1800; with no child, 0.
         */
        int maxScroll() {
            if (getChildCount() == 0) {
                return 0;
            }
            return Math.max(0, getChildAt(0).getHeight() - getHeight());
        }

        void scrollToClamped(int y) {
            scrollTo(0, Math.max(0, Math.min(maxScroll(), y)));
        }

        /**
         * Saves only when a fling was actually running, so a touch at rest does not rewrite the
         * position.
         */
        void stopFling() {
            if (!_scroller.isFinished()) {
                _scroller.forceFinished(true);
                saveScrollPosition();
            }
        }

        @Override
        public void computeScroll() {
            // On each frame while a fling runs, the view takes the scroller's y; the position is
            // saved once the fling finishes, otherwise the next frame is requested.
            if (_scroller.computeScrollOffset()) {
                scrollToClamped(_scroller.getCurrY());
                if (_scroller.isFinished()) {
                    saveScrollPosition();
                } else {
                    postInvalidateOnAnimation();
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The child keeps its full height, however tall, so it can be scrolled.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            // A child with an explicit size is measured to exactly that size; MATCH_PARENT or
            // WRAP_CONTENT children get the container's size instead.
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                final int width = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                final int height = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(width, height);
            }
        }

        @Override
        public OnGestureListener getOnGestureListener() {
            return _gestureListener;
        }
    }
}
