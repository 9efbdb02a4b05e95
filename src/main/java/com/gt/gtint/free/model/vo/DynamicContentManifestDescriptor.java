/*
 * Holds a parsed package manifest: where its index and overlays are, and which resources it lists.
 */
package com.gt.gtint.free.model.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * The manifest.xml of a downloaded package: its index, overlays file and the files it lists (keyed by href).
 */
public class DynamicContentManifestDescriptor {
	public String indexHRef;
	public String overlaysHRef;
	public String indexType;
	public Map<String, Resource> resources = new HashMap<String, Resource>();
	/**
	 * Starts as an empty array rather than null, so it can be iterated without a null check.
	 */
	public Resource[] sharedResources = new Resource[0];

	public DynamicContentManifestDescriptor() {
	}

	/** True when the package's index is an HTML page. */
	public boolean isHtmlIndexType() {
		// The constant comes first, so a null indexType gives false instead of throwing.
		return "text/html".equals(indexType);
	}
}
