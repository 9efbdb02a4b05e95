/*
 * Serializable holder for one named link: its href, a map of extra properties and optional
 * down-sample data.
 */
package com.gt.gtint.free.model.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One entry of an entity's links: its relation name, href, the link's other properties (Strings or typed
 * descriptors) and, for images, the down-sampled renditions.
 */
public class LinkDescriptor implements Serializable {
	public String name;
	public String href;
	/**
	 * Values are typed as Object, so readers must check the type before casting.
	 */
	public Map<String, Object> otherData = new HashMap<String, Object>();
	public DownSamplesLinkDescriptor downSamplesDescriptor;

	public LinkDescriptor() {
	}
}
