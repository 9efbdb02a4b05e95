/*
 * An abstract ViewGroup for one card, holding the card, its collection element and context, and a
 * distilled template that subclasses supply. Subclasses call onDownloadComplete, which records
 * completion and tells the listener at most once. dispatchDraw paints the template's four borders
 * over the children once the template is initialized.
 */
package com.gt.gtint.free.browseview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CardView extends ViewGroup
{
	protected CollectionElement _collectionElement = null;
	protected CollectionContext _collectionContext = null;
	protected DistilledCardTemplate _distilledTemplate = null;
	protected Card _card;
	protected Context _context;
	/**
	 * Volatile, so a listener set on one thread is seen by whichever thread reports the download.
	 */
	private volatile CardViewListener _cardViewListener = null;
	private final AtomicBoolean _isDownloadDone = new AtomicBoolean(false);

	public CardView(Context context)
	{
		super(context);

		_context = context;
	}

	public CardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_context = context;
	}

	public void setParentCollectionElement(CollectionElement collectionElement)
	{
		_collectionElement = collectionElement;
	}

	public void setCollectionContext(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
	}

	public abstract void setDistilledTemplate(DistilledCardTemplate distilledTemplate);

	public void setCard(Card card)
	{
		_card = card;
	}

	public Card getCard()
	{
		return _card;
	}

	public void setCardViewListener(CardViewListener listener)
	{
		_cardViewListener = listener;
	}

	protected void onDownloadComplete()
	{
		// getAndSet lets only the first call notify, even with repeated or concurrent calls. If no
		// listener is set at that moment, the notice is lost, because the flag is already true.
		if (!_isDownloadDone.getAndSet(true))
		{
			if (_cardViewListener != null) _cardViewListener.onDownloadDone();
		}
	}

	public boolean isDownloadDone()
	{
		return _isDownloadDone.get();
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the borders sit on top of them.
		super.dispatchDraw(canvas);

		// Subclasses must set _distilledTemplate before the first draw, since it is read here
		// without a null check.
		if (_distilledTemplate.initialized)
		{
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			Paint p = new Paint();
			p.setColor(_distilledTemplate.borderRight.color);
			// Each border is a strip as thick as its stroke along one edge; a 200px width with a
			// 2px right stroke fills x from 198 to 200. The strips overlap at the corners, and the
			// top strip is painted last.
			canvas.drawRect(width - _distilledTemplate.borderRight.stroke, 0, width, height, p);

			p.setColor(_distilledTemplate.borderLeft.color);
			canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, height, p);

			p.setColor(_distilledTemplate.borderBottom.color);
			canvas.drawRect(0, height - _distilledTemplate.borderBottom.stroke, width, height, p);

			p.setColor(_distilledTemplate.borderTop.color);
			canvas.drawRect(0, 0, width, _distilledTemplate.borderTop.stroke, p);
		}
	}

	public interface CardViewListener
	{
		void onDownloadDone();
	}
}
