/*
 * Serializable base whose public fields hold an entity's identity, version, publication,
 * timestamps and links; subclasses add their own fields.
 */
package com.gt.gtint.free.model.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The part common to every entity of the delivery service: identity, version and links. A null field means "absent".
 */
public class EntityDescriptor implements Serializable {
	public String selfHref;
	public String entityId;
	public String name;
	public String version;
	public String publicationId;
	public Boolean isShell;
	/**
	 * Primitive, unlike isShell, so it is never null and defaults to false.
	 */
	public boolean isSideloaded;
	public Date published;
	public Date created;
	public Date modified;
	public Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();

	public EntityDescriptor() {
	}
}
