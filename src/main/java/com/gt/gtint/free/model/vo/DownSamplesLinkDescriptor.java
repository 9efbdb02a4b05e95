/*
 * Wraps an image's down-sampled renditions as a map from size to link.
 */
package com.gt.gtint.free.model.vo;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The down-sampled renditions of an image link, keyed by size in pixels.
 */
public class DownSamplesLinkDescriptor implements Serializable {
	/**
	 * A TreeMap iterates sizes in ascending order, smallest rendition first.
	 */
	public Map<Integer, String> downSamples = new TreeMap<Integer, String>();

	public DownSamplesLinkDescriptor() {
	}
}
