/*
 * Serializable value object for one page of elements, its total item count and named page links,
 * all held in public mutable fields.
 */
package com.gt.gtint.free.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of a collection's elements, with the "next"/"prev" page links.
 */
public class ElementsDescriptor implements Serializable {
	public List<ContentDescriptor> elements = new ArrayList<ContentDescriptor>();
	/**
	 * Boxed Integer, so it is null when no count was set.
	 */
	public Integer totalNumberOfItems;
	public Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();

	public ElementsDescriptor() {
	}
}
