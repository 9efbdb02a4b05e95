/*
 * Graph-managed singleton that builds InAppBrowserClient objects from dynamic content and a map of
 * shared resources.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates web view clients.
 */
@Singleton
public class WebViewClientFactory {

	@Inject
	public WebViewClientFactory() {
	}

	public InAppBrowserClient createInAppBrowserClient(DynamicContent dynamicContent,
			Map<String, SharedResource> sharedResources) {
		// Each call returns a new client; nothing is cached here.
		return new InAppBrowserClient(dynamicContent, sharedResources);
	}

}
