/*
 * Reports collection scrolls, clicks, views, opens, impressions and download outcomes to the
 * AnalyticsTracker. The singleton keeps one CollectionMetrics object as the state of the
 * collection currently shown. Scroll, view, open and the update methods rewrite that state, click
 * events attach it, and getStateData lends its map to BannerEvents. A one-shot flag lets a caller
 * suppress the next view event, and trackOpen clears the flag when a different collection opens.
 * Impressions and download events build their own metrics objects, so they leave the current state
 * untouched.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.CollectionMetrics;
import com.gt.gtint.free.analytics.metrics.NestedMetrics;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents
{
	@Inject
	AnalyticsTracker _tracker;
	@Inject
	ReferralMetrics _referralMetrics;
	@Inject
	SearchEvents _searchEvents;
	/**
	 * Current collection state, overwritten in place by trackScroll, trackView, trackOpen and the
	 * update methods.
	 */
	private CollectionMetrics _collectionMetrics;
	/**
	 * Set by ignoreNextView. trackView consumes it by skipping one event, and trackOpen clears it
	 * when a new collection opens.
	 */
	private boolean _ignoreNextView;


	@Inject
	public CollectionEvents()
	{
		_ignoreNextView = false;
		_collectionMetrics = new CollectionMetrics();
	}


	public void trackScroll(CollectionElement collectionElement)
	{
		// A scroll updates both the current state and the shared referral metrics with a SCROLL
		// gesture, so the next view or open reports this element as its referral.
		_collectionMetrics.setMetrics(collectionElement);
		_referralMetrics.setMetrics(collectionElement,ReferralMetrics.GestureType.SCROLL);
		_tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
	}


	public void trackClick(CollectionElement collectionElement, CollectionElement sourceElement)
	{
		// The clicked element goes into a fresh NestedMetrics, and the current collection state is
		// sent beside it unchanged. Only the referral metrics are rewritten, with the source
		// element and a CLICK gesture.
		NestedMetrics nestedMetrics = new NestedMetrics();
		nestedMetrics.setMetrics(collectionElement);
		_referralMetrics.setMetrics(sourceElement, ReferralMetrics.GestureType.CLICK);
		
		_tracker.trackAction("CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
	}


	public void ignoreNextView()
	{
		_ignoreNextView = true;
	}


	public void trackView(CollectionElement collectionElement, CollectionContext context)
	{
		// an ignored view is only consumed; search collections are never tracked as views
		if( _ignoreNextView )
		{
			_ignoreNextView = false;
			return;
		}
		else if( collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch() )
			return;
		
		_collectionMetrics.setMetrics(collectionElement);
		

		// context must be non-null here, because isCollectionHome reads its drawer collection.
		if( isCollectionHome(collectionElement, context ) )
			_collectionMetrics.setData("type",CollectionMetrics.CollectionType.HOME);

		_tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
	}

	public void trackOpen(CollectionElement collectionElement, CollectionContext context )
	{
		// For a search collection, only the current search term is stored in the collection state.
		// No event is sent and the open count is not touched.
		if( collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch() )
		{
			_collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
			return;
		}
		
		// Past the search check, collectionElement must be non-null and its content must be a
		// Collection with a non-null name, because the lines below dereference and cast it.
		ContentElement<?> content = collectionElement.getContentElement();
		
		// only a collection other than the currently tracked one counts as an open
		if( !content.getName().equals(_collectionMetrics.getCollectionName()) ) 
		{
			// since we are opening a new collection we do not want to "ignore" this view
			if( _ignoreNextView )
				_ignoreNextView = false;
			
			// Opening a non-search collection drops the search metrics and the cached term held by
			// SearchEvents, so the next search execution sends no refining value.
			_searchEvents.clearSearchMetrics();
			_collectionMetrics.setMetrics(collectionElement);
			
			// increment the view counter and report the new value as the open count
			Collection c =(Collection) content;
			// For example, a collection whose counter stood at 2 reports an open count of 3.
			// Reopening the collection already tracked skips this whole block, so its counter does
			// not move.
			int newOpenCount = c.incrementViewCount();
			_collectionMetrics.setCollectionOpenCount(newOpenCount);
			
			if( isCollectionHome(collectionElement, context ) )
				_collectionMetrics.setData("type",CollectionMetrics.CollectionType.HOME);
			
			_tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
		}
	}
	
	/**
	 * Treats the element as home when the drawer collection has no leading chunk, or when the
	 * element equals the first viewable element of that chunk. If element 0 of the chunk is this
	 * element, the result is true; an empty chunk or a null first element gives false.
	 */
	private boolean isCollectionHome( CollectionElement collectionElement, CollectionContext context)
	{
		boolean isHome = false;

		// context must be non-null and must return a non-null drawer collection.
		Collection topLevelCollection = context.getDrawerCollection();

		if( topLevelCollection.getLeadingChunk() == null )
			isHome = true;
		else
		{


			ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();

			if( leadingPagedChunk.currentViewableSize() > 0 )
			{
				CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);

				if( firstElementInTopLevelCollection != null )
					isHome = firstElementInTopLevelCollection.equals(collectionElement);
			}
		}

		return isHome;		
	}


	public void trackImpression(CollectionElement collectionElement)
	{
		// Fresh metrics objects stop impressions from overwriting the current collection state.
		NestedMetrics nestedMetrics = new NestedMetrics();
		nestedMetrics.setMetrics(collectionElement);

		CollectionMetrics colMetrics = new CollectionMetrics();
		colMetrics.setMetrics(collectionElement);

		_tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
	}


	
	public void trackDownloadStart(Collection collection)
	{
		// Download events describe the given collection as STATIC and tag the gesture as saving a
		// collection. They include neither the current state nor the referral metrics.
		CollectionMetrics metrics = new CollectionMetrics();
		metrics.setMetrics(collection,CollectionMetrics.CollectionType.STATIC);
		metrics.setData("gesture", "Save Collection");
		
		_tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
	}
	

	public void trackDownloadCompleteByPinning(Collection collection)
	{
		CollectionMetrics metrics = new CollectionMetrics();
		metrics.setMetrics(collection,CollectionMetrics.CollectionType.STATIC);
		metrics.setData("gesture", "Save Collection");
		
		_tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
	}
	
	
	/**
	 * The three public termination methods differ only in the reason string sent as the error
	 * value.
	 */
	public void trackDownloadTerminatedByUserCancellation(Collection collection)
	{
		trackDownloadTerminated(collection, "User Canceled");
	}
	
	
	public void trackDownloadTerminatedByError(Collection collection)
	{
		trackDownloadTerminated(collection, "Download Error");
	}

	
	public void trackDownloadTerminatedByNoStorage(Collection collection)
	{
		trackDownloadTerminated(collection, "No Storage Available");
	}

	
	private void trackDownloadTerminated(Collection collection,String error)
	{
		CollectionMetrics metrics = new CollectionMetrics();
		metrics.setMetrics(collection,CollectionMetrics.CollectionType.STATIC);
		metrics.setData("error", error);
		metrics.setData("gesture", "Save Collection");
		
		_tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
	}
	
	
	/**
	 * Returns the map of the current collection state, which BannerEvents sends alongside its
	 * banner events.
	 */
	public Map<String,Object> getStateData()
	{		
		return _collectionMetrics.getMapForObject();
	}


	/**
	 * Replaces the current state with the given collection as STATIC, without sending an event.
	 */
	public void updateMetrics(Collection collection)
	{
		_collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
	}


	/**
	 * Stores a search term in the current state without sending an event, the same step trackOpen
	 * takes for search collections.
	 */
	public void updateSearchMetrics(String searchTerm)
	{
		_collectionMetrics.setSearchCollectionMetrics(searchTerm);
	}
	
	
	public void clearCachedCollectionMetrics()
	{
		_collectionMetrics.clearMetrics();
	}
	
	
}
