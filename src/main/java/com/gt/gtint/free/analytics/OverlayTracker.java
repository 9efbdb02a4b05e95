/*
 * Reports overlay start, stop and link-click events for one overlay inside an article, attaching
 * overlay, article and collection metrics to each event. Each instance takes its overlay, article
 * and collection element in the constructor and pulls its AnalyticsTracker from the application
 * graph. It builds the three metrics objects once, so every event from an instance carries the
 * values captured at construction.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.metrics.ArticleMetrics;
import com.gt.gtint.free.analytics.metrics.CollectionMetrics;
import com.gt.gtint.free.analytics.metrics.OverlayMetrics;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker
{
	protected Overlay _overlay;
	protected Article _article;
	protected OverlayMetrics _overlayMetrics;
	protected ArticleMetrics _articleMetrics;
	protected CollectionMetrics _collectionMetrics;

	@Inject AnalyticsTracker _tracker;


	public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement)
	{
		// Injection comes first because the graph cannot construct this class and only fills its
		// fields. _tracker stays null until this call returns.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_overlay = overlay;
		_article = article;
		_overlayMetrics = new OverlayMetrics(_overlay);
		_articleMetrics = new ArticleMetrics(_article);
		_collectionMetrics = new CollectionMetrics(collectionElement);
	}

	
	public void trackView()
	{}


	public void trackStart(boolean isAutoplay)
	{
		// The engagement map marks the start as autoplay or user-initiated. The other arguments
		// are the same in both branches.
		if(isAutoplay)
			_tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
		else
			_tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());			
			
	}
	

	public void trackStop()
	{		
		_tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
	}


	public void trackUrlClick(String url,AnalyticsTracker.UrlDestination urlDestination )
	{
		// The URL and its destination go to the tracker's own URL-click call, along with the same
		// metrics maps the other events send.
		_tracker.trackURLClick(url, urlDestination,_overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
	}


}
