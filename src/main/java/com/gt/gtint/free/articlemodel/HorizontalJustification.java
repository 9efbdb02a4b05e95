/*
 * Plain constants with no fields; only their names and declaration order tell them apart.
 */
package com.gt.gtint.free.articlemodel;

/** Where a PDF page is placed horizontally inside the bounds it is drawn in. */
public enum HorizontalJustification
{
	LEFT,
	CENTER,
	RIGHT
}
