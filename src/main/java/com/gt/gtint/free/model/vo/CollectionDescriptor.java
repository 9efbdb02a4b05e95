/*
 * Describes a collection with its search, download and navigation options. It can embed a layout,
 * a first elements page and card templates. It may also carry a visibility response, which decides
 * whether a filtered view applies.
 */
package com.gt.gtint.free.model.vo;

import com.gt.gtint.free.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

/**
 * A collection (view / browse page), possibly with its layout, first elements page and card templates embedded.
 */
public class CollectionDescriptor extends ContentDescriptor {
	public Boolean isSearch;
	public String searchKeyword;
	public Boolean allowDownload;
	public String openTo;
	public String readingPosition;
	public Boolean horizontalNavigation;
	public LayoutDescriptor layout;
	public ElementsDescriptor elements;
	public List<CardTemplateDescriptor> cardTemplates;
	public HashMap<String, String> restrictedCollectionMap;
	/**
	 * Transient, so the visibility response is skipped by Java serialization and is null after
	 * deserialization.
	 */
	public transient ContentVisibilityResponse contentVisibilityResponse;

	public CollectionDescriptor() {
	}

	/**
	 * True when an entitlement visibility response with a hash filters this collection.
	 */
	public boolean isFilterable() {
		// A response without a hash is not filterable even when it has a visibility map.
		return contentVisibilityResponse != null && contentVisibilityResponse.hash != null;
	}
}
