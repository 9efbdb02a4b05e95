/*
 * Holds the resolved uri and display flags; the reader defaults userInteractionEnabled to true,
 * the other flags to false and autoStartDelay to 0.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** A web view showing a local HTML file or a web page. */
public class WebviewOverlay extends Overlay
{
	public Uri uri;
	public boolean scaleContentToFit;
	public boolean useTransparentBackground;
	public boolean userInteractionEnabled;
	public boolean autoStart;
	/** Delay before an auto start, in milliseconds. */
	public int autoStartDelay;

	public WebviewOverlay(String id)
	{
		super(id);
	}
}
