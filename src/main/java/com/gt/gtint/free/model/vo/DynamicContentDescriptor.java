/*
 * Adds the package's local root folder plus the ad and trust fields shared by articles and dynamic
 * banners.
 */
package com.gt.gtint.free.model.vo;

import java.io.File;

/**
 * Content that is downloaded as a package (articles, dynamic banners).
 */
public class DynamicContentDescriptor extends ContentDescriptor {
	public File root;
	public String adType;
	public String adCategory;
	public Boolean isTrustedContent;

	public DynamicContentDescriptor() {
	}
}
