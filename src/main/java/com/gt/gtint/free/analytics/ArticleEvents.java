/*
 * Turns article gestures (scroll, click, view, preview, share, impression) into analytics calls on
 * the injected tracker. Each public method fills fresh metric objects from the element, adds
 * shared state from the collection events and the injected referral metrics, and merges the maps
 * with combineMetrics, which copies them in order so a later map overwrites an earlier one on a
 * shared key. Views are sent as states with a page name; every other event is sent as an action.
 * Scroll and click set the referral metrics first, so the merged map carries referral data for
 * that gesture.
 */
package com.gt.gtint.free.analytics;

import com.gt.gtint.free.analytics.metrics.AdMetrics;
import com.gt.gtint.free.analytics.metrics.AppMetrics;
import com.gt.gtint.free.analytics.metrics.ArticleMetrics;
import com.gt.gtint.free.analytics.metrics.ContentMetrics;
import com.gt.gtint.free.analytics.metrics.MeteredMetrics;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.analytics.metrics.SearchMetrics;
import com.gt.gtint.free.analytics.metrics.ShareMetrics;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleEvents {

	@Inject
	AnalyticsTracker _tracker;
	@Inject
	CollectionEvents _collectionEvents;
	@Inject
	SearchEvents _searchEvents;
	@Inject
	ReferralMetrics _referralMetrics;
	@Inject
	SettingsService _settingsService;

	@Inject
	public ArticleEvents() {
	}

	/**
	 * Track scroll event.
	 *
	 * @param collectionElement
	 *            Joined collection element which contains both CollectionEntity and content element
	 */
	public void trackScroll(CollectionElement collectionElement) {
		// Referral data has to be set before trackArticleEvent runs, because that method reads
		// _referralMetrics.getMapForObject() while merging.
		_referralMetrics.setMetrics(collectionElement,
		    ReferralMetrics.GestureType.SCROLL);
		trackArticleEvent("ArticleScroll",
		    collectionElement, false);
	}

	/**
	 * Track click event.
	 *
	 * @param collectionElement
	 *            Joined collection element which contains both CollectionEntity and content element
	 * @param sourceCollectionElement
	 *            Source collection element.
	 */
	public void trackClick(CollectionElement collectionElement, CollectionElement sourceCollectionElement) {
		// The referral data comes from sourceCollectionElement, while the article and content
		// metrics describe the clicked collectionElement.
		_referralMetrics.setMetrics(sourceCollectionElement,
		    ReferralMetrics.GestureType.CLICK);
		trackArticleEvent("ArticleClick", collectionElement, false);
	}

	/**
	 * Track view event.
	 *
	 * @param collectionElement
	 *            Joined collection element which contains both CollectionEntity and content element
	 */
	public void trackView(CollectionElement collectionElement) {
		// Only views pass true, so they alone go through trackState with the ad's or article's
		// page name; every other event goes through trackAction.
		trackArticleEvent("ArticleView", collectionElement, true);
	}

	/**
	 * Track preview event.
	 *
	 * @param contentElement
	 *            Content element, tracked only if it is an article
	 * @param dwellTime
	 *            Dwell time
	 */
	public void trackPreview(ContentElement contentElement, double dwellTime) {
		// A null contentElement also fails instanceof, so null input is logged and dropped here
		// instead of throwing.
		if (!(contentElement instanceof Article)) {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
			return;
		}
		ContentMetrics contentMetrics = new ContentMetrics();
		contentMetrics.setMetrics(contentElement);

		MeteredMetrics meteredMetrics = new MeteredMetrics();
		meteredMetrics.setDwellTime(dwellTime);

		// Only the leading map differs between ads and articles; both branches pass the same four
		// following maps, so meteredMetrics, being last, wins on any duplicate key.
		if (contentElement.isAd()) {
			AdMetrics adMetrics = new AdMetrics();
			adMetrics.setMetrics(contentElement);

			_tracker.trackAction("ArticlePreview",
			    adMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
			    _referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
		} else {
			// Add article metrics
			ArticleMetrics articleMetrics = new ArticleMetrics();
			articleMetrics.setMetrics(contentElement);

			_tracker.trackAction("ArticlePreview",
			    articleMetrics.getMapForObject(), contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
			    _referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
		}
	}

	/**
	 * Track social share
	 *
	 * @param collectionElement
	 *            Joined collection element which contains both CollectionEntity and content element
	 */
	public void trackSocialShare(CollectionElement collectionElement, String shareChannel) {
		// A null collectionElement leaves element null, which fails the instanceof check below, so
		// nothing is sent and nothing is logged.
		ContentElement element = null;
		if (collectionElement != null) {
			element = collectionElement.getContentElement();
		}
		if (element instanceof Article) {
			ShareMetrics shareMetrics = new ShareMetrics();
			shareMetrics.setMetrics(shareChannel);

			ArticleMetrics articleMetrics = new ArticleMetrics();
			articleMetrics.setMetrics(element);

			// Share is the only event in this class that adds app metrics built from the
			// configured project id.
			AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());

			_tracker.trackAction("SocialShare",
					shareMetrics.getMapForObject(),
					articleMetrics.getMapForObject(),
					_referralMetrics.getMapForObject(),
					appMetrics.getMapForObject());
		}
	}

	/**
	 * Track impression event.
	 *
	 * @param element
	 *            Joined collection element which contains both CollectionEntity and content element
	 */
	public void trackImpression(CollectionElement element) {
		trackArticleEvent("ArticleImpression",
		    element, false);
	}

	/*
	 * Common part of Article related events
	 */
	private void trackArticleEvent(String eventType, CollectionElement collectionElement,
			boolean isViewEvent) {

		// Content and search metrics are built before the article check, so they are computed even
		// when no event is sent.
		ContentMetrics contentMetrics = new ContentMetrics();
		contentMetrics.setMetrics(collectionElement);

		SearchMetrics searchMetrics = new SearchMetrics();
		searchMetrics.setData("term", _searchEvents.getSearchTerm());
		if (collectionElement != null) {
			// Shifts the element's index by one, so index 0 is reported as search position 1 and
			// index 4 as position 5.
			searchMetrics.setSearchPosition(collectionElement.getIndex() + 1);
		}

		ContentElement<?> contentElement = null;
		if (collectionElement != null) {
			contentElement = collectionElement.getContentElement();
		}

		// Passing this check means collectionElement was non-null, so the getCollection() calls
		// below never run on a null collectionElement.
		if (contentElement instanceof Article) {
			final String dataPageName;
			Map<String, Object> combinedMap = null;
			if (contentElement.isAd()) {
				AdMetrics adMetrics = new AdMetrics();
				adMetrics.setMetrics(contentElement);

				dataPageName = adMetrics.getPageName();

				// For search collections, the cached search element is reset and
				// updateSearchMetrics runs before getStateData() is read in the merge, and the
				// search metrics map is appended last.
				if (collectionElement.getCollection().isSearch()) {
					// Reset cached search content element
					_searchEvents.resetCachedContentElement();

					// Update metrics with search metrics
					_collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
					combinedMap = _tracker.combineMetrics(
							adMetrics.getMapForObject(),
							contentMetrics.getMapForObject(),
							_collectionEvents.getStateData(),
							_referralMetrics.getMapForObject(),
							searchMetrics.getMapForObject());
				} else {
					combinedMap = _tracker.combineMetrics(
							adMetrics.getMapForObject(),
							contentMetrics.getMapForObject(),
							_collectionEvents.getStateData(),
							_referralMetrics.getMapForObject());
				}
			} else {
				ArticleMetrics articleMetrics = new ArticleMetrics();
				articleMetrics.setMetrics(contentElement);

				dataPageName = articleMetrics.getPageName();

				// Same search handling as the ad branch, with article metrics leading the merged
				// map.
				if (collectionElement.getCollection().isSearch()) {
					// Reset cached search content element
					_searchEvents.resetCachedContentElement();

					// Update metrics with search metrics
					_collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
					combinedMap = _tracker.combineMetrics(
							articleMetrics.getMapForObject(),
							contentMetrics.getMapForObject(),
							_collectionEvents.getStateData(),
							_referralMetrics.getMapForObject(),
							searchMetrics.getMapForObject());
				} else {
					// Non-search articles include referral metrics, like the ad branch.
					combinedMap = _tracker.combineMetrics(
							articleMetrics.getMapForObject(),
							contentMetrics.getMapForObject(),
							_collectionEvents.getStateData(),
							_referralMetrics.getMapForObject());
				}
			}
			// For trackView this sends state "ArticleView" with the page name chosen above;
			// scroll, click and impression send their names as actions with the same merged map.
			if (isViewEvent) {
				_tracker.trackState(eventType, dataPageName, combinedMap);
			} else {
				_tracker.trackAction(eventType, combinedMap);
			}
		} else {
			// Reached for a null collectionElement, a null content element, or content that is not
			// an Article.
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
		}
	}
}
