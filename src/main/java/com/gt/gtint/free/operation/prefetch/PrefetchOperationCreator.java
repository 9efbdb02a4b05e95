/*
 * Decides whether a card gets a prefetch. create returns the factory's PrefetchCardOperationList
 * when the card's element is an Article or a Collection, and null for any other element type,
 * logging either outcome. The element's name is read once at construction and used for both
 * logging and getStringForLogging.
 */
package com.gt.gtint.free.operation.prefetch;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationCreator;
import com.gt.gtint.free.operation.OperationFactory;

public class PrefetchOperationCreator implements OperationCreator
{
	private final OperationFactory _operationFactory;
	private final Card _card;
	private final String _cardName;

	public PrefetchOperationCreator(final OperationFactory operationFactory, final Card card)
	{
		_operationFactory = operationFactory;
		_card = card;
		// The name is read eagerly, so the card must already have a content element. A later
		// change of element is not reflected in the logs.
		_cardName = _card.getContentElement().getName();
	}

	@Override
	public Operation create()
	{
        Operation operation;
		final ContentElement<?> element = _card.getContentElement();
		// The element is re-read on each create call, so the type check uses the card's current
		// element rather than the one seen at construction.
		if (element instanceof Article || element instanceof Collection)
		{
            DpsLog.v(DpsLogCategory.PREFETCH, "Building operation to prefetch card \"%s\"", _cardName);
			operation = _operationFactory.createPrefetchCardOperationsList(_card);
		}
		else
        {
            DpsLog.v(DpsLogCategory.PREFETCH, "Not prefetching content for %s card \"%s\"", element.getClass().getSimpleName(), _cardName);
            // A null result means no operation is built for this card.
            operation = null;
        }
		return operation;
	}

	@Override
	public String getStringForLogging()
	{
		return _cardName;
	}

}
