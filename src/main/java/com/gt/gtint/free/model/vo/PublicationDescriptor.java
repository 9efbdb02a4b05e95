/*
 * Entity subclass for a publication, with its title, boxed feature flags and named top-level
 * collections.
 */
package com.gt.gtint.free.model.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * The publication (project) entity: title, feature flags, links and embedded top-level content.
 */
public class PublicationDescriptor extends EntityDescriptor {
	public String title;
	/**
	 * Boxed flags: null means the flag was not set, which is distinct from false.
	 */
	public Boolean socialSharingEnabled;
	public Boolean searchEnabled;
	public Boolean searchPreflightEnabled;
	public Boolean searchProductionEnabled;
	public Map<String, CollectionDescriptor> topLevelContent = new HashMap<String, CollectionDescriptor>();

	public PublicationDescriptor() {
	}
}
