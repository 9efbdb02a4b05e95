/*
 * Provides an empty, graph-wide single instance that classes can inject; it holds no state and
 * sends nothing.
 */
package com.gt.gtint.free.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * App-level analytics events, the sibling of ArticleEvents and CollectionEvents. Its one user (UpgradeHelper)
 * tracks nothing through it yet, so it has no events of its own.
 */
@Singleton
public class AnalyticsAppEvents
{
	@Inject
	public AnalyticsAppEvents()
	{
	}
}
