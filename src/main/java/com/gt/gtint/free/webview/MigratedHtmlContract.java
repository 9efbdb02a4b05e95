package com.gt.gtint.free.webview;

/**
 * A simple HTML contract. It doesn't give you access to HTML-to-native
 * functionality.
 */
public class MigratedHtmlContract implements IHtmlContract {

	@SuppressWarnings("unused")
	private final DpsSystemWebView _webView;

	public MigratedHtmlContract(DpsSystemWebView webView) {
		_webView = webView;

	}

	/*
	 * (non-Javadoc)
	 * @see com.gt.gtint.free.webview.IHtmlContract#isViewerNavigationEnabled()
	 */
	public boolean isViewerNavigationEnabled() {
		// Navigation is always enabled because this contract offers no way for HTML to turn it
		// off.
		return true;
	}

}
