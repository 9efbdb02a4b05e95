/*
 * Tracks search executions and search result views, keeping one SearchMetrics object that holds
 * the current term, result count and position. The last reported term is cached so a new search or
 * a changed term can be sent as refining it. The last reported result element is also cached, so
 * the same result view is sent only once. Callers set the term through setSearchTerm before
 * trackSearchExecution, and CollectionEvents clears the term cache through clearSearchMetrics when
 * a non-search collection opens.
 */
package com.gt.gtint.free.analytics;

import com.google.common.base.Strings;
import com.gt.gtint.free.analytics.metrics.CollectionMetrics;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.analytics.metrics.SearchMetrics;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents
{
	@Inject
	AnalyticsTracker _tracker;
	@Inject
	ReferralMetrics _referralMetrics;
	private SearchMetrics _searchMetrics;
	/**
	 * Last term reported by an execution or result view; null again after clearSearchMetrics.
	 */
	private String _cachedSearchTerm = null;
	/**
	 * Compared by reference, not with equals, to decide whether a result view was already sent.
	 */
	private CollectionElement _cachedContentElement = null;


	@Inject
	public SearchEvents()
	{
		_searchMetrics = new SearchMetrics();
	}


	public void trackSearchExecution( CollectionElement searchExecutionElement )
	{
		_searchMetrics.resetSearchPosition();
		_searchMetrics.resetSearchResultCount();


		CollectionMetrics collectionMetrics = new CollectionMetrics(searchExecutionElement);

		// include the search refining metrics when a previous search term exists
		if( !Strings.isNullOrEmpty(_cachedSearchTerm) )
		{
			collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
			_searchMetrics.setData("refining", _cachedSearchTerm);
		}

		// The term cached here is what the next execution or result view treats as the previous
		// term. It is also passed to the shared referral metrics.
		_cachedSearchTerm = _searchMetrics.getSearchTerm();
		_referralMetrics.setSerchTerm( _searchMetrics.getSearchTerm() );

		_tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
	}


	public void trackSearchViewResults(CollectionElement contentViewed, int totalCount)
	{
		// Non-search collections, and repeat reports for the same element object, are ignored
		// until resetCachedContentElement clears the cache.
		if( contentViewed.getCollection().isSearch() && _cachedContentElement != contentViewed )
		{
			// A term that changed since the last report, including a change from or to null, is
			// sent as refining the cached term before the cache moves on.
			if(!Objects.equals(_cachedSearchTerm,_searchMetrics.getSearchTerm()))
			{
				_searchMetrics.setData("refining",_cachedSearchTerm);
				_cachedSearchTerm = _searchMetrics.getSearchTerm();
			}
			
			_cachedContentElement = contentViewed;
			_searchMetrics.setSearchResultCount(totalCount);
			_searchMetrics.resetSearchPosition();
			_tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
		}
	}


	public void trackEmptySearchViewResults()
	{
		_searchMetrics.resetSearchPosition();
		_searchMetrics.setSearchResultCount(0);
		_tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
	}


	public void setSearchTerm(String queryText)
	{
		// Null or empty queries keep the previous term, so the next execution reports that term
		// again.
		if( !Strings.isNullOrEmpty(queryText) )
			_searchMetrics.setSearchTerm(queryText);
	}
	
	
	public String getSearchTerm()
	{
		return _searchMetrics.getSearchTerm();
	}


	public void resetCachedContentElement()
	{
		_cachedContentElement = null;
	}


	public void clearSearchMetrics()
	{
		_searchMetrics.clearMetrics();
		// With the cached term dropped, the next execution sends no refining value.
		_cachedSearchTerm = null;
	}
}
