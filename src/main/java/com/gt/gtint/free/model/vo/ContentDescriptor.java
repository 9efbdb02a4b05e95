/*
 * Adds the metadata and product ids shared by every collection element to the entity fields.
 */
package com.gt.gtint.free.model.vo;

import java.util.List;

/**
 * An entity that can be an element of a collection, with its display metadata and product ids.
 */
public class ContentDescriptor extends EntityDescriptor {
	public String sortValue;
	public String title;
	public String shortTitle;
	/**
	 * The trailing underscore is needed because abstract is a reserved Java word.
	 */
	public String abstract_;
	public String shortAbstract;
	public String department;
	public String category;
	public String author;
	public String authorUrl;
	public String importance;
	public String advertiser;
	public List<String> keywords;
	public Boolean isAd;
	public List<String> productIds;
	public String socialSharingUrl;

	public ContentDescriptor() {
	}
}
