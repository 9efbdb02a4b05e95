/*
 * Holds a parsed manifest's shared resources, its own resources by key, and each shared resource's
 * join.
 */
package com.gt.gtint.free.model.vo;

import com.gt.gtint.free.model.joins.DynamicContentSharedResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The manifest.json of a package: its own files, the shared resources it points at, and (filled while
 * downloading) the join for each shared resource.
 */
public class ManifestJsonDescriptor {
	public List<Resource> sharedResources = new ArrayList<Resource>();
	public Map<String, Resource> resources = new HashMap<String, Resource>();
	/**
	 * Keyed by Resource, which hashes href and md5, so changing either on a key after insertion
	 * makes its entry unreachable.
	 */
	public Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new HashMap<Resource, DynamicContentSharedResource>();

	public ManifestJsonDescriptor() {
	}
}
