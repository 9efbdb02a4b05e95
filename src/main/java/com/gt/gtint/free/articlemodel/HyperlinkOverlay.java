/*
 * The reader fills this holder: the uri and both flags come from attributes, and each state image
 * is stored as its source path plus a file: uri under the content root.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** A link area, optionally with up/down images; shown as a button that opens the link on click. */
public class HyperlinkOverlay extends Overlay
{
	public Uri uri;
	public boolean requestNavigationConfirmation;
	public boolean openInApplication;
	public Uri upStateAssetUri;
	public String upStateAssetSource;
	public Uri downStateAssetUri;
	public String downStateAssetSource;

	public HyperlinkOverlay(String id)
	{
		super(id);
	}
}
