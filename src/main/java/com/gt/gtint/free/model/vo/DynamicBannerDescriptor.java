/*
 * Adds no fields; the type alone marks a banner delivered as a package.
 */
package com.gt.gtint.free.model.vo;

/**
 * An HTML banner card with its own package ("folio" link).
 */
public class DynamicBannerDescriptor extends DynamicContentDescriptor {
	public DynamicBannerDescriptor() {
	}
}
