/*
 * A RecyclerView that lays out cards in a grid whose columns and rows come from the adapter's
 * CardMatrix. setAdapter takes the matrix and collection from a CardAdapter, collects one
 * distilled template per card template, and clears the cached sizes. onMeasure turns the width
 * into a cell width after subtracting margins and gutters. It then opens the ready latch at once,
 * or distills the templates on the background executor, which posts back to the UI thread to open
 * it. The margin, gutter and aspect values are read lazily from the layout and cached behind a -1
 * sentinel. A per-card web view cache is emptied on memory signals and on unload.
 */
package com.gt.gtint.free.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.browseview.BrowseViewLayoutManager;
import com.gt.gtint.free.browseview.CardAdapter;
import com.gt.gtint.free.collectionview.view.DpsRecyclerView;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.UiUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class BrowseView extends DpsRecyclerView
{
	@Inject CollectionEvents _collectionEvents;
	@Inject BackgroundExecutor _executor;
	@Inject DeviceUtils _deviceUtils;
	@Inject MemoryManager _memoryManager;

	/**
	 * Null until setAdapter runs; while it is null, onMeasure skips all sizing and measures the
	 * view as 0 by 0.
	 */
	CardMatrix _matrix = null;
	private BrowseViewLayoutManager _layoutManager;
	private CollectionElement _collectionElement = null;
	/**
	 * -1 means the value has not been computed since the last resetView; the same sentinel is used
	 * for the top margin, gutter and aspect ratio.
	 */
	private int _lateralMarginPx = -1;
	/**
	 * Holds half the rounding remainder from onMeasure, for example 1 for a 2px remainder, and is
	 * set only when a lateral margin exists.
	 */
	private int _lateralErrorPx = 0;// Offset to adjust for margins.
	private int _topMarginPx = -1;
	private int _gutterPx = -1;
	private Collection _collection = null;
	private int _cellWidth = 0;
	private Context _context;
	private DisplayMetrics _displayMetrics;
	private float _cellAspectRatio = -1;// Used to compute the cell height from its width.
	/**
	 * Keyed by template index. Entries that are not yet distilled are placeholders that
	 * _distillTemplatesRunnable later fills in place.
	 */
	private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<>();
	private HashMap<Card, HtmlCardWebView> _cachedDynamicBanners = new HashMap<>();
	/**
	 * Counts down once the templates match the current cell size. Callers obtain it through
	 * getReadyLatch and wait on it.
	 */
	private CountDownLatch _readyLatch = new CountDownLatch(1);
	private boolean _isOnFocus = false;
	/**
	 * Stays true only if every template in the layout already had a distilled form. It is also set
	 * after background distillation finishes.
	 */
	private boolean _isDistilled = false;

	public BrowseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_context = context;

		// Injection has to come before the signal registration below, since _memoryManager is null
		// until the graph fills it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_displayMetrics = context.getResources().getDisplayMetrics();

		// The same handler is added to both memory signals; unload removes it from both.
		_memoryManager.getLowMemorySignal().add(_clearCacheRunnable);
		_memoryManager.getOutOfMemorySignal().add(_clearCacheRunnable);
	}

	/**
	 * Delegates to the browse layout manager.
	 */
	@Override
	protected boolean canScrollVertically()
	{
		// Requires setLayoutManager to have been called with a BrowseViewLayoutManager first;
		// otherwise _layoutManager is null here.
		return _layoutManager.canScrollVertically();
	}

	@Override protected void trackScroll()
	{
		_collectionEvents.trackScroll(_collectionElement);
	}

	public CountDownLatch getReadyLatch()
	{
		return _readyLatch;
	}

	@Override
	public void setLayoutManager(LayoutManager layout)
	{
		super.setLayoutManager(layout);
		// Only a BrowseViewLayoutManager is accepted; any other type throws ClassCastException at
		// this cast.
		_layoutManager = (BrowseViewLayoutManager) layout;
	}

	@Override
	public void setAdapter(Adapter adapter)
	{
		// The adapter must be a CardAdapter. The matrix and collection read here drive every later
		// measurement.
		_matrix = ((CardAdapter) adapter).getCardMatrix();
		_collectionElement = ((CardAdapter) adapter).getCollectionElement();
		_collection = ((CardAdapter) adapter).getCollection();

		// Starts as true, and any template without a ready distilled form turns it off, which
		// forces background distillation in onMeasure.
		_isDistilled = true;

		for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates())
		{
			CardTemplate template = layoutTemplate.getCardTemplate();

			if (template.hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context)))
			{
				_distilledTemplates.put(template.getIndex(),
					template.getDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(_context)));
			}
			else
			{
				_isDistilled = false;

				// An empty placeholder is stored under the same index that
				// _distillTemplatesRunnable later uses to fill it.
				_distilledTemplates.put(template.getIndex(), new DistilledCardTemplate());
			}
		}

		((CardAdapter) adapter).setDistilledTemplates(_distilledTemplates);

		// The reset runs before the adapter is attached, so the next measure pass recomputes the
		// margins for the new collection and finds a re-armed latch.
		resetView();

		super.setAdapter(adapter);
	}

	public void setIsOnFocus(boolean isOnFocus)
	{
		_isOnFocus = isOnFocus;
	}

	public boolean getIsOnFocus()
	{
		return _isOnFocus;
	}

	public int getLateralMarginPx()
	{
		return getLateralMarginPx(getMeasuredWidth());
	}

	public int getTopMarginPx()
	{
		return getTopMarginPx(getMeasuredHeight());
	}

	public int getGutterPx()
	{
		return getGutterPx(getMeasuredWidth());
	}

	private int getLateralMarginPx(int viewWidth)
	{
		// The value is computed once, from whatever width the first call passes, and kept until
		// resetView. It stays -1 while there is no collection.
		if (_collection != null && _lateralMarginPx == -1)
		{
			_lateralMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getLateralMargin(), 0,
				viewWidth, _displayMetrics);
		}

		return _lateralMarginPx;
	}

	private int getTopMarginPx(int viewHeight)
	{
		if (_collection != null && _topMarginPx == -1)
		{
			_topMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getTopMargin(), 0, viewHeight,
				_displayMetrics);
		}

		return _topMarginPx;
	}

	private int getGutterPx(int viewWidth)
	{
		if (_collection != null && _gutterPx == -1)
		{
			_gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, viewWidth,
				_displayMetrics);
		}

		return _gutterPx;
	}

	public int getCellWidth()
	{
		return _cellWidth;
	}

	public int getCellsPerLine()
	{
		// Needs _matrix, so this is only valid after setAdapter.
		return _matrix.getWidth();
	}

	public float getCellAspectRatio()
	{
		if (_collection != null && _cellAspectRatio == -1)
		{
			_cellAspectRatio = _collection.getLayout().getCellAspectRatio();
		}

		return _cellAspectRatio;
	}

	public int getCellHeight()
	{
		// Integer truncation of width over ratio: a 300px cell with ratio 1.5 gives 200px.
		return (int) ((float) _cellWidth / getCellAspectRatio());
	}

	private void resetView()
	{
		// A CountDownLatch cannot be re-armed, so a fresh one replaces it only after it has fired.
		// An unfired latch is kept so that existing waiters are still released.
		if (_readyLatch.getCount() == 0)
		{
			_readyLatch = new CountDownLatch(1);
		}

		_lateralMarginPx = -1;
		_topMarginPx = -1;
		_gutterPx = -1;
		_cellWidth = 0;
		_cellAspectRatio = -1;
	}

	/**
	 * Never intercepts touch events; they are left to the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return false;
	}

	/**
	 * Calculate the size of the view if it were going to use all the space available.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height = 0;

		if (_matrix != null)
		{
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			/*
			 * Width and height depend on each others when defined in percent (aspect ratio).
			 * The only value we surely have is one of the width, because they are always fixed.
			 */
			switch (widthMode)
			{
				case MeasureSpec.EXACTLY:
				case MeasureSpec.AT_MOST:
					width = widthSize;
					break;
				case MeasureSpec.UNSPECIFIED:
				default:
					// With no width constraint, each column is given 100px.
					width = 100 * _matrix.getWidth();
					break;
			}

			// Equals twice the lateral margin plus a gutter between each pair of columns. For
			// example, 3 columns with a 10px margin and a 5px gutter give 20 + 10 = 30px.
			int deadSpace = calculateDeadSpace(widthSize);

			// Ignore margins if there is no space left for the cells.
			if (deadSpace > (widthSize - _matrix.getWidth()))
			{
				_lateralMarginPx = 0;
				_gutterPx = 0;

				deadSpace = calculateDeadSpace(widthSize);

				// Re-assure the developer that the desired margins are not going to be used.
				DpsLog.w(DpsLogCategory.BROWSE_VIEW,
					"Layout's gutter and margin are too big. Ignoring them to make viewer usable");

				// Even with no margins, there are more columns than pixels.
				if (widthSize < _matrix.getWidth())
				{
					DpsLog.e(DpsLogCategory.BROWSE_VIEW,
						"Number of columns is larger than the device's width size.");
				}
			}

			if (_matrix.getWidth() > 0)
			{
				// Integer division leaves a remainder: a width of 320 with 30px of dead space over
				// 3 columns gives 96px cells.
				_cellWidth = (width - deadSpace) / _matrix.getWidth();
			}

			// When margins are used there are some precision errors, this is to compensate for them.
			int error = width - ((_cellWidth * _matrix.getWidth()) + deadSpace);

			if (error != 0)
			{
				// With a lateral margin, half the remainder shifts the margins; an odd remainder
				// loses 1px to the halving. Without a margin, the view instead shrinks to fit the
				// cells exactly.
				if (getLateralMarginPx() > 0)
				{
					DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting margins by %dpx", error);
					_lateralErrorPx = error / 2;
				}
				else
				{
					DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting BrowseView width by %dpx", error);
					width -= error;
				}
			}

			// Equals the top margin plus one gutter and one cell height for each matrix row.
			int desiredHeight = getTopMarginPx(widthSize) + (getGutterPx(widthSize) * _matrix.getHeight()) +
				(getCellHeight() * _matrix.getHeight());

			switch (heightMode)
			{
				case MeasureSpec.AT_MOST:
					height = Math.min(desiredHeight, heightSize);
					break;
				case MeasureSpec.EXACTLY:
					height = heightSize;
					break;
				case MeasureSpec.UNSPECIFIED:
				default:
					height = desiredHeight;
					break;
			}

			/*
			 * Once the aspect ratio, gutter and lateral margins are known we can compute the template.
			 */
			if (_readyLatch.getCount() > 0 && _cellWidth > 0)
			{
				if (_isDistilled)
				{
					_readyLatch.countDown();
				}
				else
				{
					_executor.execute(_distillTemplatesRunnable);
				}
			}
		}

		setMeasuredDimension(width, height);
	}

	private int calculateDeadSpace(int viewWidth)
	{
		// Uses _matrix, so it must not run before setAdapter.
		return (getLateralMarginPx(viewWidth) * 2) + (getGutterPx(viewWidth) * (_matrix.getWidth() - 1));
	}

	public Collection getCollection()
	{
		return _collection;
	}

	public HtmlCardWebView getCachedWebview(Card key)
	{
		return _cachedDynamicBanners.get(key);
	}

	public void addCachedWebview(Card key, HtmlCardWebView htmlCardWebView)
	{
		// Under low memory the new web view is not stored, and the whole cache is dropped instead.
		if (_memoryManager.isLowMemory())
		{
			clearCache();
		}
		else
		{
			DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%d).addCachedWebView(%d)", hashCode(),
				htmlCardWebView.hashCode());
			_cachedDynamicBanners.put(key, htmlCardWebView);
		}
	}

	public void unload()
	{
		// Unregistering first keeps the memory signals from reaching this view after its adapter
		// is destroyed.
		_memoryManager.getLowMemorySignal().remove(_clearCacheRunnable);
		_memoryManager.getOutOfMemorySignal().remove(_clearCacheRunnable);

		CardAdapter adapter = (CardAdapter) getAdapter();

		if (adapter != null) adapter.destroyAdapter();

		clearCache();
	}

	private void clearCache()
	{
		DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%d).clearCache", hashCode());

		if (!_cachedDynamicBanners.isEmpty())
		{
			_cachedDynamicBanners.clear();
		}
	}

	/* ================== RUNNABLES ================== */
	private final Runnable _invalidateAndReady = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs on the view's thread via post, after distillation has finished on the executor.
			_readyLatch.countDown();
		}
	};

	private final Runnable _distillTemplatesRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs on the executor thread and fills each placeholder in place, using the cell
			// size, margin and gutter just computed by onMeasure.
			for (LayoutCardTemplate template : _collection.getLayout().getCardTemplates())
			{
				template.getCardTemplate().distill(_distilledTemplates.get(
					template.getCardTemplate().getIndex()),
					getCellWidth(), getCellHeight(), getLateralMarginPx(getMeasuredWidth()),
					getGutterPx(getMeasuredWidth()), _matrix.getWidth(), _displayMetrics, _matrix,
					_deviceUtils.getUsableScreenDimensions(_context));
			}

			// Set before posting, so a later onMeasure with a fresh latch releases it directly
			// instead of distilling again.
			_isDistilled = true;

			post(_invalidateAndReady);
		}
	};

	private final Signal.Handler<Void> _clearCacheRunnable = new Signal.Handler<Void>()
	{
		// Called by both the low-memory signal and the out-of-memory signal.
		@Override public void onDispatch(Void data)
		{
			clearCache();
		}
	};
}
