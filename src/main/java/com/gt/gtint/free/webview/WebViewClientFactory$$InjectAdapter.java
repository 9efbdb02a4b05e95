/*
 * Supplies the graph with WebViewClientFactory instances through the class's no-argument
 * constructor.
 */
package com.gt.gtint.free.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {
	
	public WebViewClientFactory$$InjectAdapter() {
		// The true flag marks the binding as a singleton, matching the class annotation, so the
		// graph keeps the first instance.
		super("com.gt.gtint.free.webview.WebViewClientFactory", "members/com.gt.gtint.free.webview.WebViewClientFactory", true, WebViewClientFactory.class);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.inject.Provider#get()
	 */
	@Override
    public WebViewClientFactory get() {
		WebViewClientFactory result = new WebViewClientFactory();
		return result;
	}

}
