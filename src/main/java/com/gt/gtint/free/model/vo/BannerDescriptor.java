/*
 * Adds a tap action and a web link to the shared content fields.
 */
package com.gt.gtint.free.model.vo;

/**
 * A static image card; tapping it follows its web link when the tap action says so.
 */
public class BannerDescriptor extends ContentDescriptor {
	public String tapAction;
	public String webLinkUrl;

	public BannerDescriptor() {
	}
}
