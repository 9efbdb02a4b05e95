/*
 * Plain constants with no fields, declared in order from top to bottom.
 */
package com.gt.gtint.free.articlemodel;

/** Where a PDF page is placed vertically inside the bounds it is drawn in. */
public enum VerticalJustification
{
	TOP,
	CENTER,
	BOTTOM
}
