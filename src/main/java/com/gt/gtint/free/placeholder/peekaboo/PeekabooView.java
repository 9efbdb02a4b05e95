/*
 * Debug tile that paints one item's state from a PeekabooInfo. When content display is on, it
 * draws a snapshot of the item's own view instead. Otherwise it fills with a colour chosen by
 * getColor from the download state and writes text rows for the item. setInfo redraws at once, and
 * setOperation subscribes to an operation's progress so the progress row updates. onMeasure
 * records the tile size that the snapshot is scaled into.
 */
package com.gt.gtint.free.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.collectionview.controller.ArticleViewController;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.Signal;

public class PeekabooView extends View implements HasOnGestureListener
{

	/**
	 * Every tile colour uses alpha 128, so whatever lies behind the tile stays half visible.
	 */
	public static final int DEFAULT = Color.argb(128, 0, 0, 0);
	public static final int GREEN = Color.argb(128, 0, 255, 0);
	public static final int BLUE = Color.argb(128, 0, 0, 255);
	public static final int RED = Color.argb(128, 255, 0, 0);
	public static final int YELLOW = Color.argb(128, 255, 255, 0);
	private String _header = "";

	private Rect _previewBitmapRect = new Rect();
	private PeekabooInfo _info;
	private Dimension _maxDimension;
	private int _width, _height;
	private Paint _whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int _downloadProgress;
	private Operation<OperationProgress> _operation;
	/**
	 * Keeps the operation's progress in percent, 0 while there is no operation or no progress yet,
	 * and redraws; progress may come from a background thread.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			// The progress value is scaled by 100 and truncated, e.g. 0.457 becomes 45.
			_downloadProgress = operation != null && operation.getProgress() != null ? (int) (operation.getProgress().getProgressPercent() * 100) : 0;
			postInvalidate();
		}
	};
	/**
	 * When true, onDraw paints a snapshot of the item's view instead of the text tile.
	 */
	private boolean bShowContent;

	public PeekabooView(Context context)
	{
		super(context);
		_whiteTextPaint.setColor(Color.WHITE);
	}

	public void setInfo(PeekabooInfo info){
		_info = info;
		invalidate();
	}

	public void setMaxSize(Dimension maxDimension){
		_maxDimension = maxDimension;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
			// There are three cases: a snapshot, a text tile for an item with a controller, or a
			// plain default tile when there is no info or no controller.
			if (_info != null && _info.viewController != null) {
				if (bShowContent) {
					// A new bitmap is made on every draw at the _maxDimension size and then scaled
					// to fill the whole tile, so setMaxSize must have been called first.
					Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height);
					canvas.drawBitmap(bitmap, null, _previewBitmapRect, null);
				} else {
					int color = getColor(_info);

					// Article tiles get extra rows, each spaced 30 pixels below the previous one,
					// starting from the header at y 30.
					if (_info.viewController instanceof ArticleViewController) {
						ArticleViewController articleViewController = (ArticleViewController) _info.viewController;
						Article article = (Article) articleViewController.getCollectionElement().getContentElement();
						int index = ((ArticleViewController) _info.viewController).getCollectionElement().getIndex();
						boolean isLegacy = article.isLegacyFolioFormat();
						String storageId = ((Article) ((ArticleViewController) _info.viewController).getCollectionElement().getContentElement()).getLocalStorageId();
						int numTiles = article.getTiles() != null ? article.getTiles().size() : 0;
						canvas.drawColor(color);
						canvas.drawText(_header, 10, 30, _whiteTextPaint);

						String isLegacyText = "isLegacy: " + (isLegacy ? "1" : "0");
						canvas.drawText(isLegacyText, 10, 60, _whiteTextPaint);

						// Only the first eight characters of the storage id are shown.
						String storageIdText = "storageID: " + (storageId != null ? storageId.substring(0, 8) : "N/A");
						canvas.drawText(storageIdText, 10, 90, _whiteTextPaint);

						String indexText = "index: " + Integer.toString(index) + " / " + Integer.toString(_info.currentCollectionSize);
						canvas.drawText(indexText, 10, 120, _whiteTextPaint);

						String tilesText = "numTiles: " + Integer.toString(numTiles);
						canvas.drawText(tilesText, 10, 150, _whiteTextPaint);

						String lifecycleText = "lifecycleState: " + (_info.state != null ? _info.state.toString() : "N/A");
						canvas.drawText(lifecycleText, 10, 180, _whiteTextPaint);

						String accessStateText = "accessState: " + article.getAccessState();
						canvas.drawText(accessStateText, 10, 210, _whiteTextPaint);

						// A green tile means the item is downloaded or completed, so it reports
						// 100 whatever progress value was last received.
						String progressText = "DL_Progress: " + Integer.toString(color == GREEN ? 100 : _downloadProgress);
						canvas.drawText(progressText, 10, 240, _whiteTextPaint);

						String downloadStateText = "";
						// Without an operation, the state text falls back to the downloaded flag.
						if (_info.operation == null) {
							downloadStateText = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");
						} else {
							downloadStateText = "DL_State: " + _info.operation.getState().toString();
						}
						canvas.drawText(downloadStateText, 10, 270, _whiteTextPaint);

						if (color == GREEN) {
							// The duration row appears only on green tiles; a duration of 0 is
							// shown as "N/A".
							String durationText = "DL_Dur: " + (_info.downloadDuration == 0 ? "N/A" : Long.toString(_info.downloadDuration));
							canvas.drawText(durationText, 10, 300, _whiteTextPaint);
						}

					} else {
						// Other controllers get only the header, download state and duration rows,
						// which move up to y 60 and y 90.
						canvas.drawColor(color);
						canvas.drawText(_header, 10, 30, _whiteTextPaint);

						String downloadStateText = "";
						if (_info.operation == null) {
							downloadStateText = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");
						} else {
							downloadStateText = "DL_State: " + _info.operation.getState().toString();
						}
						canvas.drawText(downloadStateText, 10, 60, _whiteTextPaint);

						if (color == GREEN) {
							String durationText = "DL_Dur: " + (_info.downloadDuration == 0 ? "N/A" : Long.toString(_info.downloadDuration));
							canvas.drawText(durationText, 10, 90, _whiteTextPaint);
						}
					}
				}
			} else {
				canvas.drawColor(DEFAULT);
				canvas.drawText(_header, 10, 30, _whiteTextPaint);

			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are kept as the target rectangle for the snapshot.
		_width = MeasureSpec.getSize(widthMeasureSpec);
		_height = MeasureSpec.getSize(heightMeasureSpec);

		_previewBitmapRect.set(0, 0, _width, _height);
	}

	private Bitmap loadBitmapFromView(View v, int width, int height)
	{
		// RGB_565 has no alpha channel and uses two bytes per pixel; the view is drawn at the
		// maximum size, not at the tile size.
		Bitmap b = Bitmap.createBitmap(_maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		// Returning null means this tile takes no gesture handling.
		return null;
	}

	/**
	 * Passing the same operation again does nothing, so the handler is never added twice. On a
	 * change, the old signal loses the handler before the new one gains it, and an immediate
	 * dispatch refreshes the progress; for example, passing null resets it to 0.
	 */
	public void setOperation(Operation<OperationProgress> operation){
		if (_operation != operation)
		{
			if (_operation != null)
			{
				_operation.getProgressSignal().remove(_progressChangeHandler);
			}
			_operation = operation;
			if (_operation != null)
			{
				_operation.getProgressSignal().add(_progressChangeHandler);
			}
			_progressChangeHandler.onDispatch(_operation);
		}
	}

	/**
	 * The downloaded flag wins and gives GREEN. Otherwise the operation state decides: initialized
	 * or active gives BLUE, completed gives GREEN, paused gives YELLOW, and cancelled or failed
	 * gives RED. Any other state, or no operation at all, keeps DEFAULT.
	 */
	private  int getColor(PeekabooInfo info)
	{
		int color = DEFAULT;

		if(info.downloaded){
			color = GREEN;
		}

		if(!info.downloaded && info.operation != null){
			switch(info.operation.getState()){
				case INITIALIZED:
				case ACTIVE:
					color = BLUE; break;
				case COMPLETED:
					color = GREEN; break;
				case PAUSED:
					color = YELLOW; break;
				case CANCELLED:
				case FAILED:
					color = RED; break;
			}
		}
		return color;
	}

}
