/*
 * Three state images, each left null unless the reader found the matching child element.
 */
package com.gt.gtint.free.articlemodel;

/** A button with normal, down and selected images; its click bindings run actions. */
public class ButtonOverlay extends Overlay
{
	public Asset normalAsset;
	public Asset downAsset;
	public Asset selectedAsset;

	public ButtonOverlay(String id)
	{
		super(id);
	}
}
