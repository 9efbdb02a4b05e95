/*
 * Lifecycle told when its web page has finished loading.
 */
package com.gt.gtint.free.content.delegates;

/**
 * A lifecycle that also needs to know when its web page has finished loading.
 */
public interface IHtmlLifecycle extends IContentLifecycle {
	void onPageFinished();
}
