/*
 * Value type for a manifest file entry, with null-tolerant ordering, equality and hashing so it
 * can be sorted and used as a map key.
 */
package com.gt.gtint.free.model.vo;

/**
 * One file listed in a package manifest. Equal by href and md5; ordered by href, so downloads go in a stable order.
 */
public class Resource implements Comparable<Resource> {
	public String href;
	public String md5;
	public long length;

	public Resource() {
	}

	public Resource(String href, String md5, long length) {
		this.href = href;
		this.md5 = md5;
		this.length = length;
	}

	@Override
	public int compareTo(Resource other) {
		// A null href sorts as the empty string, so it comes before every non-empty href.
		String a = href == null ? "" : href;
		String b = other.href == null ? "" : other.href;
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Resource)) {
			return false;
		}
		Resource other = (Resource) o;
		// Length takes no part in equality, matching hashCode.
		return (href == null ? other.href == null : href.equals(other.href))
				&& (md5 == null ? other.md5 == null : md5.equals(other.md5));
	}

	@Override
	public int hashCode() {
		// For example href "a" (hash 97) with a null md5 gives 97 * 31 + 0 = 3007.
		return (href == null ? 0 : href.hashCode()) * 31 + (md5 == null ? 0 : md5.hashCode());
	}

	@Override
	public String toString() {
		return "[Resource " + href + " md5=" + md5 + " length=" + length + "]";
	}
}
