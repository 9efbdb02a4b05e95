/*
 * Sends banner click and impression events to the AnalyticsTracker. Each event pairs the banner's
 * own metrics with the current collection state from CollectionEvents and the shared referral
 * metrics.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.BannerMetrics;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents
{
	@Inject
	AnalyticsTracker _tracker;
	@Inject
	CollectionEvents _collectionEvents;
	@Inject
	ReferralMetrics _referralMetrics;
	private BannerMetrics _bannerMetrics;
	


	@Inject
	public BannerEvents()
	{
		_bannerMetrics = new BannerMetrics();
	}

	
	public void trackClick(CollectionElement bannerElement, CollectionElement originContentElement )
	{
		BannerMetrics bannerMetrics = new BannerMetrics();
		bannerMetrics.setMetrics(bannerElement);
		// Clicks record the origin content and a CLICK gesture in the shared referral metrics
		// before sending, so later events from any class that reads them carry this origin as
		// well.
		_referralMetrics.setMetrics(originContentElement, ReferralMetrics.GestureType.CLICK);
		
		
		_tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
	}
	


	/**
	 * Impressions read the referral metrics without changing them, so they report whatever origin
	 * the last click or scroll recorded.
	 */
	public void trackImpression(CollectionElement collectionElement)
	{
		BannerMetrics _bannerMetrics = new BannerMetrics();
		_bannerMetrics.setMetrics(collectionElement);		
	
	
		_tracker.trackAction("BannerImpression",_bannerMetrics.getMapForObject(),  _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
	}
	
	
	
}
