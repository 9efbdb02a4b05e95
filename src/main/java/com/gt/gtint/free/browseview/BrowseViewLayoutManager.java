/*
 * Places every adapter item at a rectangle worked out from its card's matrix row and column and
 * its template's span, and keeps one vertical scroll offset in pixels. itemRect holds the
 * geometry, and fill, scrollVerticallyBy and scrollToPosition all use it. Each layout and each
 * scroll scraps all attached views, then adds back only the items whose rectangles overlap the
 * viewport. The content height is the grid height plus the wheel height, and it bounds both
 * scrolling and the scrollbar. Each fill that lays out the wheel item posts the load-more runnable
 * again.
 */
package com.gt.gtint.free.browseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gt.gtint.free.browseview.view.BrowseView;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.CardTemplate;

/**
 * Lays the cards of a browse page out on the CardMatrix grid: each card sits at its matrix row and
 * column and spans its template's width and height in cells, with the BrowseView's margins and
 * gutters between cells. The last adapter item, the "loading more" wheel, goes below the grid. The
 * page scrolls vertically.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager {

    private final BrowseView _browseView;
    private final CardMatrix _matrix;
    /**
     * Content pixels scrolled past the top. onLayoutChildren and scrollVerticallyBy keep it within
     * 0 and contentHeight minus the view height.
     */
    private int _scrollOffset = 0;
    /**
     * Starts true, so room for the wheel is kept until a caller turns it off.
     */
    private boolean _loadMoreVisible = true;
    private Runnable _loadMoreRunnable = null;

    public BrowseViewLayoutManager(BrowseView browseView, CardMatrix matrix) {
        _browseView = browseView;
        _matrix = matrix;
    }

    /**
     * Whether the "loading more" wheel takes space below the grid.
     */
    public void setLoadMoreVisible(boolean visible) {
        // Only a real change asks for a new layout, so repeating the same value costs nothing.
        if (_loadMoreVisible != visible) {
            _loadMoreVisible = visible;
            requestLayout();
        }
    }

    /**
     * Run (posted) whenever the "loading more" wheel is laid out on screen.
     */
    public void setLoadMoreRunnable(Runnable runnable) {
        _loadMoreRunnable = runnable;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        // With content 2000 px high in a 1200 px view, scrolling is allowed; content shorter than
        // the view cannot scroll.
        return getContentHeight() > getHeight();
    }

    /**
     * The distance from the top of one row to the top of the next: one cell and one gutter.
     */
    private int rowPitch() {
        return _browseView.getCellHeight() + _browseView.getGutterPx();
    }

    private int columnPitch() {
        return _browseView.getCellWidth() + _browseView.getGutterPx();
    }

    /**
     * Gutters come only between columns. For example, 4 columns of 200 px with 10 px gutters give
     * 830 px; in a 1080 px view that is (1080-830)/2 = 125, used unless the lateral margin is
     * larger.
     */
    private int gridLeft() {
        final int cellsWidth = _browseView.getCellWidth() * _matrix.getWidth()
                + _browseView.getGutterPx() * Math.max(0, _matrix.getWidth() - 1);
        // The leftover of the integer cell division is split on both sides.
        return Math.max(_browseView.getLateralMarginPx(), (getWidth() - cellsWidth) / 2);
    }

    private int gridHeight() {
        // A negative top margin counts as 0, and every row adds a gutter below it, the last one
        // included.
        return Math.max(0, _browseView.getTopMarginPx()) + rowPitch() * _matrix.getHeight();
    }

    private int wheelHeight() {
        // The wheel is one cell high, capped at a quarter of the view and at least 1 px. A 300 px
        // cell in an 800 px view gives 200 px; a hidden wheel gives 0.
        return _loadMoreVisible ? Math.max(1, Math.min(_browseView.getCellHeight(), getHeight() / 4)) : 0;
    }

    private int getContentHeight() {
        return gridHeight() + wheelHeight();
    }

    /**
     * The rectangle of the item at the position, in content coordinates (before scrolling).
     */
    private boolean itemRect(int position, Rect out) {
        // Any position at or past the matrix count is the wheel, spanning the full width below the
        // grid. It counts as unplaceable while its height is 0.
        if (position >= _matrix.getCount()) {
            out.set(0, gridHeight(), getWidth(), gridHeight() + wheelHeight());
            return wheelHeight() > 0;
        }
        final Card card = _matrix.get(position);
        final CardMatrix.MatrixIndex location = card.getLocation();
        // Cards with no matrix location get no rectangle and are never laid out.
        if (location == null) {
            return false;
        }
        final CardTemplate template = card.getTemplate();
        // A missing template or a width of -1 spans the whole matrix, and the height is at least
        // one row. For example, a 2x1 template at column 1 with 200 px cells and 10 px gutters
        // starts at gridLeft + 210 and is 410 px wide.
        final int columns = template == null || template.getWidth() == -1 ? _matrix.getWidth() : template.getWidth();
        final int rows = template == null ? 1 : Math.max(1, template.getHeight());
        final int left = gridLeft() + location.column * columnPitch();
        final int top = Math.max(0, _browseView.getTopMarginPx()) + location.row * rowPitch();
        out.set(left, top,
                left + columns * _browseView.getCellWidth() + (columns - 1) * _browseView.getGutterPx(),
                top + rows * _browseView.getCellHeight() + (rows - 1) * _browseView.getGutterPx());
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view is scrapped before placing, so no view from the previous offset stays
        // attached.
        detachAndScrapAttachedViews(recycler);
        // Nothing is placed until the cell width is known, because every rectangle depends on it.
        if (state.getItemCount() == 0 || _browseView.getCellWidth() <= 0) {
            return;
        }
        // The content may have shrunk since the last pass. For example, an offset of 900 with 1500
        // px of content in a 1000 px view becomes 500, and content shorter than the view gives 0.
        _scrollOffset = Math.max(0, Math.min(_scrollOffset, getContentHeight() - getHeight()));
        fill(recycler, state);
    }

    /**
     * Walks every adapter position, so the cost grows with the item count. It keeps only items
     * overlapping [offset, offset + height), measures each one exactly to its rectangle and shifts
     * it up by the offset.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final Rect rect = new Rect();
        final int top = _scrollOffset;
        final int bottom = _scrollOffset + getHeight();
        boolean wheelShown = false;
        for (int position = 0; position < state.getItemCount(); position++) {
            if (!itemRect(position, rect) || rect.bottom <= top || rect.top >= bottom) {
                continue;
            }
            final View view = recycler.getViewForPosition(position);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, rect.left, rect.top - _scrollOffset, rect.right, rect.bottom - _scrollOffset);
            // Any laid-out position beyond the matrix is the wheel.
            wheelShown |= position >= _matrix.getCount();
        }
        if (wheelShown && _loadMoreRunnable != null) {
            // The runnable is posted so it runs after this layout pass has finished instead of
            // inside it.
            _browseView.post(_loadMoreRunnable);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped, and only the part that moved is reported. For example, offset
        // 100, max 150 and dy 80 give a target of 150 and 50 consumed, so RecyclerView can treat
        // the rest as overscroll.
        final int max = Math.max(0, getContentHeight() - getHeight());
        final int target = Math.max(0, Math.min(max, _scrollOffset + dy));
        final int consumed = target - _scrollOffset;
        if (consumed != 0) {
            _scrollOffset = target;
            // Views are re-placed only when the offset actually moved.
            detachAndScrapAttachedViews(recycler);
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        final Rect rect = new Rect();
        if (itemRect(position, rect)) {
            // Puts the item's top at the top of the viewport. The next onLayoutChildren clamps
            // this when the item is near the end of the content.
            _scrollOffset = rect.top;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // The scrollbar's position is the same pixel offset that fill uses.
        return _scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // The range is at least one viewport, so short content gives a thumb that fills the track.
        return Math.max(getContentHeight(), getHeight());
    }
}
