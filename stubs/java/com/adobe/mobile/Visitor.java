// Stand-in for the maker's analytics SDK class com.adobe.mobile.Visitor (the marketing cloud visitor id service).
package com.adobe.mobile;

/**
 * The marketing cloud visitor id service. This stand-in has no marketing cloud organisation
 * configured, so no such id is ever assigned.
 */
public final class Visitor {
	private Visitor() {
	}

	/** The marketing cloud visitor id, or null when none was assigned. */
	public static String getMarketingCloudId() {
		return null;
	}
}
