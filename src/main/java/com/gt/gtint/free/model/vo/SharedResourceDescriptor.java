/*
 * Entity subclass adding lastModified, kept as a String rather than the Date used by the inherited
 * timestamps.
 */
package com.gt.gtint.free.model.vo;

/**
 * A shared resource (files shared between packages); built from the pointer response's headers.
 */
public class SharedResourceDescriptor extends EntityDescriptor {
	public String lastModified;

	public SharedResourceDescriptor() {
	}
}
