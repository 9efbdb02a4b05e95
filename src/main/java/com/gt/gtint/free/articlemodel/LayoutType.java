/*
 * The reader maps the layoutPolicy attribute onto these names with valueOf, ignoring case.
 */
package com.gt.gtint.free.articlemodel;

/** The reading axis of a fixed-layout article. */
public enum LayoutType
{
	HORIZONTAL,
	VERTICAL
}
