/*
 * Immutable action holding a parsed uri, which is null when the openLink element has no uri, and
 * two flags that the reader defaults to false.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** Opens a link (navto, goto, web or a file in the content), optionally after asking the user. */
public class OpenLinkAction extends BaseOverlayAction
{
	public final Uri uri;
	public final boolean requestConfirmation;
	public final boolean openInApp;

	public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp)
	{
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}

	@Override
	public String toString()
	{
		return "OpenLinkAction[" + uri + "]";
	}
}
